/*
 * Names a file and its path; both are set only by the constructor.
 */
package com.quamevio.dejiaassistant.bean;

import java.io.Serializable;

public class FileImageInfo implements Serializable {

	public String fileName; // 文件名
	public String filePath; // 文件路径

	public FileImageInfo(String fileName, String filePath) {
		this.fileName = fileName;
		this.filePath = filePath;
	}

}
