/*
 * Replaces a resource reference with the text of a matching file, prefixed by an "[[INLINE]]"
 * marker, so a value that is already inlined passes through unchanged. embed checks for the
 * marker, findFile searches directories built from the constructor's path segments, then external
 * storage and the filesystem root, and readFileContent reads the first readable match. Any lookup
 * or read failure yields null.
 */
package org.spongycastle.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class EmbedFile
{
	private List<String> mPathsegments;

	
	public EmbedFile(List<String> pathsegments)
	{
		// The list is kept as given, and findFile reads it on every call.
		mPathsegments = pathsegments;
	}
	
	// Returns the resource unchanged if it is already inlined, otherwise the inlined file content
	public String embed(String resource)
	{
		String string_content = null;

		if (resource == null) {
			return null;
		}
		if (resource.startsWith("[[INLINE]]")) {
			return resource;
		}
		
		File possibleFile = findFile(resource);
		
		if (possibleFile != null) {
			string_content = readFileContent(possibleFile);
		}
		
		// Null when no readable file was found or reading failed.
		return string_content;
	}

	private String readFileContent(File possibleFile)
	{
		String string_content = null;
		String filedata = "";
		byte[] buf = new byte[2048];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(possibleFile);
			// Reads in chunks of up to 2048 bytes until read reports end of stream.
			int len = fis.read(buf);
			while (len > 0) {
				filedata += new String(buf, 0, len);
				len = fis.read(buf);
			}
			fis.close();
			// The marker lets a later embed call recognise this result and return it as is.
			string_content = "[[INLINE]]" + filedata;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {			
		} 		
		return string_content;
	}

	// Searches the path segments (deepest first), the sdcard and the root for a readable file
	private File findFile(String resource)
	{
		if (resource == null || resource.equals("")) {
			return null;
		}
		File sdcard = Environment.getExternalStorageDirectory();
		File root = new File("/");
		Vector<File> dirlist = new Vector<File>();
		// For segments [a, b, c] the directories are /a/b/c, /a/b, /a, in that order.
		for(int i=mPathsegments.size()-1; i>=0; i--) {
			String path = "";
			for(int j=0; j<=i; j++) {
				path += "/" + mPathsegments.get(j);
			}
			File possibleFile = new File(path);
			dirlist.add(possibleFile);
		}
		
		dirlist.add(sdcard);
		dirlist.add(root);
		
		File possibleFile = null;
		String [] fileparts = resource.split("/");
		
		for(File rootdir : dirlist) {
			possibleFile = null;
			String possibleFilename = "";			
			// For "x/y/z.txt" this tries "z.txt", then "y/z.txt", then "x/y/z.txt" under each
			// directory, so a shorter suffix in an earlier directory wins.
			for(int k=fileparts.length-1; k>=0; k--) {
				if (k==fileparts.length-1) {
					possibleFilename = fileparts[k];
				} else {
					possibleFilename = fileparts[k] + "/" + possibleFilename;
				}
				possibleFile = new File(rootdir, possibleFilename);
				if (possibleFile.canRead()) {
					return possibleFile;
				}
			}
		}
		return null;
	}
}
