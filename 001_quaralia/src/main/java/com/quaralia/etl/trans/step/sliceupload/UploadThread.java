package com.quaralia.etl.trans.step.sliceupload;

import com.quaralia.di.util.HttpUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.pentaho.libformula.editor.util.JsonUtil;

/**
 * Sends one slice of a file, {start, size}, to the node's saveBlocks URL and returns the node's
 * answer as a map with status, result and description.
 */
public class UploadThread implements Callable<Map<String, Object>> {
	private String url;
	private File file;
	private long[] index;

	public UploadThread(String url, File file, long[] index) {
		this.url = url;
		this.file = file;
		this.index = index;
	}

	@Override
	public Map<String, Object> call() throws Exception {
		byte[] slice = new byte[(int) index[1]];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(index[0]);
			in.readFully(slice);
		}
		String result = HttpUtil.post(url, new HashMap<String, String>(), slice);
		if (result != null && result.trim().startsWith("{")) {
			return JsonUtil.jsonToMap(result);
		}
		Map<String, Object> failed = new HashMap<String, Object>();
		failed.put("status", "0");
		failed.put("result", "false");
		failed.put("description", "节点未返回有效结果：" + result);
		return failed;
	}
}
