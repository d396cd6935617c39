package com.lorvatro.lianairiji.util.entity;

//实体只是占位
public class VipFootEntity {
}
