/*
 * Declares an empty class with no fields or methods.
 */
package com.dorlara.fileTransfer.bean;

public class TransferFileNtfctionInfo {
}
