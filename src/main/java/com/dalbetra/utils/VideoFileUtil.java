/*
 * File helpers for video. getFilePath turns a picked Uri into a filesystem path based on its
 * scheme and, for document Uris, its provider authority, querying the MediaStore DATA column
 * through getDataColumn where needed. The other methods check video extensions, read a whole file
 * into memory, return the external storage root and format the current time for file names.
 */
package com.dalbetra.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 视频文件工具
 */
public class VideoFileUtil {
	private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "3gpp", "avi",
			"mkv", "mov", "wmv", "flv", "rmvb", "rm", "mpg", "mpeg", "m4v", "webm", "ts");

	/**
	 * 由选择文件返回的Uri得到文件路径
	 * 
	 * @param context
	 * @param uri
	 *            file://或content://（含文档选择器的Uri）
	 * @return 文件路径，得不到时返回null
	 */
	public static String getFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// 文档Id形如 "primary:DCIM/a.mp4"、"video:123"、"raw:/storage/..."、"12"
			String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
			String authority = uri.getAuthority();
			// Only the primary volume is resolved; an id for any other volume returns null.
			if ("com.android.externalstorage.documents".equals(authority) && split.length == 2) {
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return null;
			}
			if ("com.android.providers.downloads.documents".equals(authority)) {
				// A raw id already carries an absolute path after the colon.
				if (split.length == 2 && "raw".equals(split[0])) {
					return split[1];
				}
				try {
					// The last part of the id is used as a numeric row id, so both a bare id and a
					// prefixed one are parsed. A non-numeric id throws NumberFormatException and
					// returns null.
					return getDataColumn(context, ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(split[split.length - 1])), null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			if ("com.android.providers.media.documents".equals(authority) && split.length == 2) {
				Uri contentUri;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					return null;
				}
				// The media type picks the MediaStore table, and the row is found by _id.
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
			return null;
		}
		// Any other content Uri, one that is not a document Uri, is queried directly for its DATA
		// column.
		return getDataColumn(context, uri, null, null);
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws if the provider has no DATA column; the catch turns
				// that into null, and finally closes the cursor.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 扩展名（不含点）是否为视频文件
	 * 
	 * @param extensionName
	 * @return
	 */
	public static boolean isVideo(String extensionName) {
		return extensionName != null
				&& VIDEO_EXTENSIONS.contains(extensionName.toLowerCase(Locale.US));
	}

	/**
	 * 读取整个文件
	 * 
	 * @param file
	 * @return 文件内容
	 * @throws IOException
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			// The buffer is exactly the file length. readFully blocks until the buffer is full, or
			// throws EOFException if the stream ends first.
			byte[] data = new byte[(int) file.length()];
			in.readFully(data);
			return data;
		} finally {
			// The stream is closed even when the read throws.
			in.close();
		}
	}

	/**
	 * SD卡（外部存储）根目录
	 * 
	 * @return 未挂载时返回null
	 */
	public static String getSDPath() {
		// Any state other than mounted, such as removed or unmounted, returns null.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 当前时间，用作文件名，如 "20160503_102030"
	 * 
	 * @return
	 */
	public static String getDate() {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		// Locale.US keeps the digits ASCII.
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}
}
