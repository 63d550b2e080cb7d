/*
 * File-system helpers reached through a lazily created shared instance. They create a directory or
 * an empty file only when the path is absent, and they report whether a path exists.
 */
package com.app.ulocal.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {
	private static FileUtils instance = null;

	protected FileUtils() {
	}

	public static FileUtils getInstance() {
		if (instance == null) {
			instance = new FileUtils();
		}
		return instance;
	}

	/**
	 * Creates the directory and any missing parents.
	 */
	public void createDirIfNotExists(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * An empty path never exists.
	 */
	public boolean checkIfExist(String path) {
		// Length is read before any File is built, so a null path throws instead of returning
		// false.
		return path.length() > 0 && new File(path).exists();
	}

	/**
	 * Creates an empty file, and its parent directories, when the file is missing.
	 */
	public void createFileIfNotExists(String path) {
		File file = new File(path);
		if (!file.exists()) {
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				// A failed creation is only printed: the caller gets no signal and the file stays
				// missing.
				e.printStackTrace();
			}
		}
	}
}
