/*
 * Filename filter that DanceData.listDanceFiles hands to File.list to select directory entries.
 */
package com.gardetia.Common;

import java.io.File;
import java.io.FilenameFilter;

public class AllFilesFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith("");
	}

}
