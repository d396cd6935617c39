/*
 * Empty marker type that selects the VIP header row binder.
 */
package com.lorvatro.lianairiji.util.entity;

public class VipHeadEntity{
}
