/*
 * Works out where the app keeps its files and moves file contents between locations. The main
 * folder sits under the external storage root, named after the app_name string resource, with a
 * reports subfolder inside it; downloads live under internal app storage instead. backupFile
 * encrypts a file with AES into a path relative to the external storage root, and restoreFile
 * reads it back, decrypts it and overwrites the original. Every method except createAppFolders
 * catches its own exceptions, logs them and returns false. The context comes from
 * MainApp.instance(), so the application must exist before any call.
 */
package com.drabevik.expensemanager.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.drabevik.expensemanager.R;
import com.drabevik.expensemanager.app.MainApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.channels.FileChannel;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class FileUtils
{
	private static final String TAG = "FileUtils";

	private static String AES = "AES";
	/**
	 * backupFile and restoreFile both build their key from these bytes, so a backup can only be
	 * restored with the same key it was written with.
	 */
	private static String AES_KEY_1 = "REPLACE_WITH_KEY";

	/**
	 * mkdirs leaves folders that already exist untouched and its result is ignored; any exception
	 * is rethrown as a plain Exception that keeps only the message.
	 */
	public static void createAppFolders() throws Exception
	{
		try
		{
			String[] folderPaths = new String[] { getAppFolderPath(), getAppReportFolderPath(), getAppDownloadFolderPath() };
	
			for (String currFolder : folderPaths)
			{
				File folder = new File(currFolder);
				folder.mkdirs();
			}
		}
		catch (Exception e)
		{
			throw new Exception(e.getMessage());
		}
	}

	public static String getAppFolderPath()
	{
		String appFolderName = MainApp.instance().getApplicationContext().getString(R.string.app_name);
		File f = new File(Environment.getExternalStorageDirectory(), appFolderName);
		return f.getPath();
	}

	/**
	 * Appends "/reports" to the main folder path with a literal slash.
	 */
	public static String getAppReportFolderPath()
	{
		return FileUtils.getAppFolderPath() + "/reports";
	}

	public static String getAppFolderName()
	{
		return MainApp.instance().getApplicationContext().getString(R.string.app_name);
	}

	/**
	 * Uses internal app storage, so this path does not depend on the external storage state.
	 */
	public static String getAppDownloadFolderPath()
	{
		Context context = MainApp.instance().getApplicationContext();
		return context.getFilesDir().getAbsolutePath() + File.separator + "downloads";
	}

	/**
	 * The source is a full path, while the destination is resolved against the external storage
	 * root. It returns true only when storage is writable, the source exists and encryption
	 * finished, and false otherwise, including when the source is missing.
	 */
	public static boolean backupFile(String source, String destination)
	{
		try
		{
			Log.i(TAG, String.format("file copy: src=%s dest=%s", source, destination));
			File sdcard = Environment.getExternalStorageDirectory();

			// The state is only logged; whether to write is decided by canWrite below.
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state))
			{
				Log.d("Test", "sdcard mounted and writable");
			}
			else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			{
				Log.d("Test", "sdcard mounted readonly");
			}
			else
			{
				Log.d("Test", "sdcard state: " + state);
			}

			if (sdcard.canWrite())
			{
				File current = new File(source);
				File backup = new File(sdcard, destination);

				if (current.exists())
				{
					FileInputStream fis = new FileInputStream(current);
					FileOutputStream fos = new FileOutputStream(backup);

					SecretKeySpec sks = new SecretKeySpec(AES_KEY_1.getBytes(), AES);

					// Create the cipher
					Cipher cipher = Cipher.getInstance(AES);
					cipher.init(Cipher.ENCRYPT_MODE, sks);

					CipherOutputStream cos = new CipherOutputStream(fos, cipher);
					// Only bytesRead bytes are passed on each round, so a 20-byte file is written
					// as 8, 8 and 4 bytes.
					byte[] buffer = new byte[8];
					int bytesRead;

					while ((bytesRead = fis.read(buffer)) != -1)
					{
						cos.write(buffer, 0, bytesRead);
					}

					// Closing the cipher stream writes the final padded block and closes fos;
					// without it the backup would be cut short.
					cos.flush();
					cos.close();
					fis.close();

					Log.i(TAG, "file backed up successfully");
					return true;
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "error backing up file");
			Log.e(TAG, e.getMessage());
		}

		return false;
	}

	/**
	 * The parameters are in the opposite roles from backupFile: source is the file that gets
	 * overwritten and destination is the backup under the external storage root.
	 */
	public static boolean restoreFile(String source, String destination)
	{
		try
		{
			Log.i(TAG, String.format("file restore: src=%s dest=%s", source, destination));
			File sdcard = Environment.getExternalStorageDirectory();

			// External storage must be writable here even though the backup is only read from it.
			if (sdcard.canWrite())
			{
				File current = new File(source);
				File backup = new File(sdcard, destination);

				if (backup.exists())
				{
					FileInputStream fis = new FileInputStream(backup);
					// decrypted in memory first, so a backup that fails to decrypt leaves the current file as it is
					ByteArrayOutputStream decrypted = new ByteArrayOutputStream();

					SecretKeySpec sks = new SecretKeySpec(AES_KEY_1.getBytes(), AES);

					// Create the cipher
					Cipher cipher = Cipher.getInstance(AES);

					// Initialize the cipher for decryption
					cipher.init(Cipher.DECRYPT_MODE, sks);

					// Read the encrypted file and decrypt it
					CipherInputStream cis = new CipherInputStream(fis, cipher);
					byte[] buffer = new byte[8];
					int bytesRead;

					while ((bytesRead = cis.read(buffer)) != -1)
					{
						decrypted.write(buffer, 0, bytesRead);
					}

					// The current file is opened, and so emptied, only after the whole backup has
					// been read and decrypted.
					FileOutputStream fos = new FileOutputStream(current);
					decrypted.writeTo(fos);
					fos.flush();
					fos.close();
					cis.close();

					Log.i(TAG, "file restoration successful");
					return true;
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "error restoring files");
			Log.e(TAG, e.getMessage());
		}

		return false;
	}

	/**
	 * Unlike backupFile, both paths are used as given and are not resolved against external
	 * storage; an existing destination is overwritten.
	 */
	public static boolean copyFile(String sourceFilePath, String destinationFilePath)
	{
		try
		{
			Log.i(TAG, String.format("file copy: src=%s dest=%s", sourceFilePath, destinationFilePath));

			File sourceFile = new File(sourceFilePath);
			File destinationFile = new File(destinationFilePath);

			if (sourceFile.exists())
			{
				try (FileChannel dst = new FileOutputStream(destinationFile).getChannel();
					 FileChannel src = new FileInputStream(sourceFile).getChannel())
				{
					// Copies src.size() bytes starting at position 0, and try-with-resources
					// closes both channels even if the transfer fails.
					dst.transferFrom(src, 0, src.size());
				}

				Log.i(TAG, "file copy successful");
				return true;
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "error copying files");
			Log.e(TAG, e.getMessage());
		}

		return false;
	}

	/**
	 * Resolves the path the same way backupFile does, but reports false whenever external storage
	 * is not writable, even if the file is there.
	 */
	public static boolean fileExists(String destination)
	{
		try
		{
			File sdcard = Environment.getExternalStorageDirectory();

			if (sdcard.canWrite())
			{
				File backup = new File(sdcard, destination);
				return backup.exists();
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}

		return false;
	}

	/**
	 * With append true the text goes after the existing content; with false it replaces the file.
	 * True is returned only once the writer has closed.
	 */
	public static boolean toFile(StringBuilder content, String destinationFile, boolean append)
	{
		try
		{
			Log.d(TAG, String.format("toFile() destination=%s", destinationFile));

			try (FileWriter fw = new FileWriter(destinationFile, append))
			{
				fw.append(content.toString());
			}
			return true;
		}
		catch (Exception e)
		{
			Log.e(TAG, "error in toFile() method - unable to write");
			Log.e(TAG, e.getMessage());
		}

		return false;
	}
}
