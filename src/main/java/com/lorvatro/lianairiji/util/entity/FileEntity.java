package com.lorvatro.lianairiji.util.entity;

import java.io.Serializable;

/**
 * One file found by ScanUtil, sent to FileScanActivity in a message bundle under "obj".
 */
public class FileEntity implements Serializable {
    String fileName;
    String filePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
