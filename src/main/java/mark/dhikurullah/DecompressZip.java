/*
 * Streams each entry of the zip at a content URI into files under a base folder, recreating each
 * entry's folder path. The constructor only stores its arguments, and unzip does all the work in
 * one pass.
 */
package mark.dhikurullah;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the zip at a content URI (the bundled duas) under a folder on the device.
 */
public class DecompressZip {

	private String zipFile;
	private String location;
	private Context ctx;

	public DecompressZip(String zipFile, String location, Context ctx) {
		this.zipFile = zipFile;
		this.location = location;
		this.ctx = ctx;
	}

	public void unzip() {
		try {
			InputStream in = ctx.getContentResolver().openInputStream(Uri.parse(zipFile));
			ZipInputStream zin = new ZipInputStream(in);
			ZipEntry ze;
			byte[] buffer = new byte[8192];
			while ((ze = zin.getNextEntry()) != null) {
				// Entry names are paths relative to location.
				File f = new File(location, ze.getName());
				if (ze.isDirectory()) {
					f.mkdirs();
				} else {
					f.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(f);
					int count;
					// read returns -1 at the end of the current entry, so each file gets only its
					// own bytes.
					while ((count = zin.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					out.close();
				}
				zin.closeEntry();
			}
			zin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
