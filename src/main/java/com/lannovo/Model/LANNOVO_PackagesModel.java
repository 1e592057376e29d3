package com.lannovo.Model;

/**
 * One stored app: its package name, its label and its status.
 */
public class LANNOVO_PackagesModel {
    public String packageName;
    public String appName;
    public int status;
}
