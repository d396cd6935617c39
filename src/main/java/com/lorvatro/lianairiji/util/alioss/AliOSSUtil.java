/*
 * Uploads a local file to an Alibaba Cloud OSS bucket and reports progress, success or failure
 * through an OnUploadListener. Connection settings live in static fields shared by every instance.
 * getOSSClientByAK builds a client from the plain AK/SK pair and endpoint, and asyncUpload uses it
 * to send one PutObjectRequest whose key is bucketFilePath followed by the file name. The caller
 * sets the static fields and the listener, then calls asyncUpload. The SDK callbacks turn progress
 * into a percentage string and success into a slash-prefixed object key. getOSSClient builds a
 * client from an STS credentials provider instead, and asyncUpload does not call it.
 */
package com.lorvatro.lianairiji.util.alioss;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lorvatro.lianairiji.ZZApplication;

/**
 *   AK/SK直接上传文件到阿里云
 */
public class AliOSSUtil {
    /**
     * These fields are static, so every instance shares them. They are read each time a client is
     * built, so ak, sk and endpoint must be assigned before asyncUpload is called.
     */
    public static String ak ="";
    public static String sk = "";
    public static String endpoint ="";
    /**
     * bucketName and bucketFilePath are read when asyncUpload builds its request, so a change
     * applies to the next upload.
     */
    public static String bucketName ="";
    public static String hostUrl =  "" ;
    // 上传文件到这个文件夹
    public static String bucketFilePath ="";

    /**
     * The listener is read only when an SDK callback fires, and it is null-checked each time. A
     * listener set after asyncUpload is called still receives events that arrive later; without
     * one, results are only logged.
     */
    private  OnUploadListener onUploadListener ;

    public  OnUploadListener getOnUploadListener() {
        return onUploadListener;
    }

    /**
     * 图片上传监听回调
     */
    public interface OnUploadListener {
        // 上传失败 msg错误信息
        public void onFailure(String msg);
        // 上传成功 objectUrl截取后的objectKey
        public void onSuccess(String objectUrl);
        // 更新进度
        public void onUpdateProgree(String msg);
    }

    public  void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }


    /**
     * 获取阿里云对象
     * @return
     */
    public static OSSClient getOSSClientByAK(Context context) {
        ClientConfiguration conf = new ClientConfiguration();
        // 连接超时15秒
        conf.setConnectionTimeout(15 * 1000);
        // socket超时15秒
        conf.setSocketTimeout(15 * 1000);
        // 最大并发请求数5个
        conf.setMaxConcurrentRequest(5);
        // 失败后最大重试3次
        conf.setMaxErrorRetry(3);
        //ak,sk默认的数据源为明文数据，
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(ak, sk);
        //创建OSSClient实例
        return new OSSClient(context, endpoint, credentialProvider, conf);
    }

    /**
     * STS服务授权
     * @return
     */
    public static OSSClient getOSSClient(Context context) {
        OSSAuthCredentialsProvider credentialProvider= new OSSAuthCredentialsProvider("http://*.*.*.*:*/sts/getsts");

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试2次
        // The client is built on the application instance, and SDK logging is switched on for
        // every client created here.
        OSSClient oss = new OSSClient(ZZApplication.getInstance(), endpoint, credentialProvider, conf);
        OSSLog.enableLog();
        return oss;
    }

    /**
     * 异步上传
     *
     */
    public void asyncUpload(Context context , String fileName ,String filePath ) {

        // A new client is built for every upload, so changes to the static settings take effect on
        // the next call.
        OSSClient mOss = getOSSClientByAK(context);
        // Start time for the elapsed-time debug log in onSuccess.
        final long upload_start = System.currentTimeMillis();
        // 构造上传请求
        PutObjectRequest request = new PutObjectRequest(bucketName, bucketFilePath+fileName, filePath);

        // 上传进度回调
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // Multiplying before dividing keeps whole-number division from truncating to 0.
                // For example, 512 of 2048 bytes gives 51200 / 2048 = 25, reported as "上传进度: 25%".
                int progress = (int) (100 * currentSize / totalSize);
                String msg  = "上传进度: "+String.valueOf(progress)+"%";
                if(onUploadListener != null )
                onUploadListener.onUpdateProgree(msg);
            }
        });

        mOss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                Log.d("request.getObjectKey()", request.getObjectKey());
                // With bucketFilePath "img/" and fileName "a.jpg", the key is "img/a.jpg" and the
                // listener receives "/img/a.jpg".
                String objectUrl = "/"+request.getObjectKey();
                // Elapsed milliseconds divided by 1000f gives seconds, so 2500 ms is logged as
                // 2.5.
                OSSLog.logDebug("upload cost: " + (System.currentTimeMillis() - upload_start)/1000f);
                if(onUploadListener != null )
                onUploadListener.onSuccess(objectUrl);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The message stays empty unless a client exception occurred. A service-side
                // failure is only logged, so in that case the listener receives an empty string.
                String info = "";
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    info = clientExcepion.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                if(onUploadListener != null )
                onUploadListener.onFailure(info);

            }

        });

    }


}
