package quavonia.net.sft;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Provides filtering of file extensions
 *
 */
class FileExtensionFilter implements FilenameFilter {
	
	String strFileExtention = ".epf";

	/**
	 * Default constructor
	 */
	public FileExtensionFilter() {
		
	}
	
	/**
	 * Constructor containing the extension to filter
	 * 
	 * @param strExtension - the file extension to filter
	 */
	public FileExtensionFilter(String strExtension) {
		// Null or blank input keeps the .epf default. The dot is added here, so pass the extension
		// without it.
		if(strExtension != null && !strExtension.trim().equals("")) {
			strFileExtention = "." + strExtension;
		}
	}
	
	/**
	 * 
	 * @param dir the File directory to filter from.
	 * @param strFileName the file name to filter
	 * @return true if we have a file extension match.
	 */
	public boolean accept(File dir, String strFileName) {
		
		boolean bResponse = false;
		
		// Only the file name is lowercased, so the extension must be given in lowercase to match.
		strFileName = strFileName.toLowerCase();
		
		if(strFileName != null && strFileName.endsWith(strFileExtention)) {
			bResponse = true;
		}
		
		return bResponse;
		
	}

}
