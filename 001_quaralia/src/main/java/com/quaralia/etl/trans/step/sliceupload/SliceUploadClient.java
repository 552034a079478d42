/*
 * Uploads files to an HTTP node in slices, skips slices the node already holds, then backs up each
 * finished file. upload gathers the files, and for each one whose MD5 is unchanged after a
 * one-second wait, uploadSingleFile asks the node for its status (queryStatus), sends the missing
 * slices in parallel (saveBlocks), asks the node to join them (finishUpload) and moves the source
 * into the backup folder. destFolderName is instance state that uploadSingleFile sets per file and
 * the three request methods read, so files must be handled one at a time on one instance.
 */
package com.quaralia.etl.trans.step.sliceupload;

import com.quaralia.di.util.FileUtil;
import com.quaralia.di.util.HttpUtil;
import com.quaralia.di.util.MD5Util;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.pentaho.libformula.editor.util.JsonUtil;
import org.pentaho.libformula.editor.util.StringAsUtil;

public class SliceUploadClient {
	private String clientPath;
	private String url;
	private String backPath;
	private String folderName;
	/**
	 * Current file's subfolder relative to clientPath, with a leading separator: /a/ for
	 * /in/a/b.txt under /in, and empty for a file directly under clientPath.
	 */
	private String destFolderName;
	/**
	 * Size of the thread pool that sends one file's slices at the same time.
	 */
	private int threadNum = 5;

	public SliceUploadClient(String clientPath, String url, String backPath, String folderName) {
		super();
		// {pattern} groups are resolved to the current date once, when the client is built. new File
		// drops a trailing separator, so /in/ and /in give the same relative folders.
		this.clientPath = new File(FileUtil.changePath(clientPath)).getPath();
		this.backPath = FileUtil.changePath(backPath);
		this.folderName = FileUtil.changePath(folderName);
		this.destFolderName = "";

		// A value starting with http, which also covers https, is used as given; anything else is
		// taken as a host name and wrapped in the default port and path.
		if (StringAsUtil.isNotBlank(url) && (url.startsWith("http") || url.startsWith("https"))) {
			this.url = url;
		} else {
			this.url = "http://" + url + ":8080/DataexNode/rest/upload/";
		}
	}

	public void upload() {
		List<File> fileList = new ArrayList<File>();

		File base = new File(clientPath);

		// A single file is uploaded with its parent as clientPath, so its relative subfolder comes
		// out empty.
		if (base.isFile()) {
			fileList.add(base);
			clientPath = base.getParent();
		} else {
			FileUtil.traverseFolder(fileList, clientPath);
		}

		for (File file : fileList) {
			// 计算文件的MD5
			String fileMD5 = MD5Util.getMD5(file);
			// The MD5 is taken twice, one second apart, and the file is skipped when the two
			// differ, so a file still being written is not uploaded in this call.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 第二次计算文件的MD5
			String newFileMD5 = MD5Util.getMD5(file);
			
			if (fileMD5.equals(newFileMD5)) {
				uploadSingleFile(file, fileMD5);
			}
		}
	}

	private void uploadSingleFile(File file, String fileMD5) {
		// Example: clientPath /in and file /in/a/b.txt give a/ after both replaces, and the next
		// step makes it /a/; a file at /in/b.txt gives an empty string, which stays empty.
		destFolderName = file.getPath().replace(this.clientPath + File.separator, "").replace(file.getName(), "");
		if (StringAsUtil.isNotBlank(destFolderName)) {
			destFolderName = File.separator + destFolderName;
		}

		// 查询文件上传状态
		Map<String, String> fileStatus = queryStatus(file, fileMD5);

		// queryStatus always fills both keys: existFileParts is an empty string when the node
		// holds no slices and a comma list of indexes otherwise.
		String existFileParts = fileStatus.get("existFileParts");
		String nodeValid = fileStatus.get("nodeValid");

		boolean uploadResult = false;
		if (existFileParts != null) {
			// 分块保存文件
			uploadResult = saveBlocks(file, existFileParts, fileMD5);
		}

		// nodeValid is false when the status query failed or was refused; the file is then neither
		// finished nor backed up and stays in clientPath.
		if (!"true".equalsIgnoreCase(nodeValid)) {
			// 节点不可用,不进行下一步处理
			return;
		}

		// 文件分块保存并完成上传后,处理源文件
		if (existFileParts == null || (uploadResult && finishUpload(file, fileMD5))) {
			// 保存完成后,备份文件
			if (StringAsUtil.isNotBlank(backPath)) {
				// The file's folder relative to clientPath is recreated under backPath: backPath
				// /bak and file /in/a/b.txt give /bak/a/b.txt.
				String backFilePath = backPath + File.separator
						+ file.getPath().replace(clientPath, "").replace(file.getName(), "");
				File backFile = new File(backFilePath + file.getName());

				// An earlier backup with the same name is removed first, so the move below puts
				// the new copy in its place.
				if (backFile.exists()) {
					backFile.delete();
				}

				File backDir = new File(backPath);

				// A missing backPath directory, such as a new day's {yyyyMMdd} folder, is created;
				// only when that fails is the source file deleted instead of backed up.
				if (backDir.exists() || backDir.mkdirs()) {
					File dir = new File(backFilePath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					file.renameTo(backFile);
				} else {
					file.delete();
				}
			}
		}
	}

	/**
	 * 查询文件在服务端的上传状态
	 * @param file
	 * @param fileMD5
	 * @return existFileParts表示已上传的文件片段，nodeValid表示节点是否有效，若无效，则不进行下一步操作
	 */
	private Map<String, String> queryStatus(File file, String fileMD5) {
		Map<String, String> retValue = new HashMap<>();
		retValue.put("existFileParts", "");
		retValue.put("nodeValid", "true");

		// 组织HTTP请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("fileName", file.getName());
		params.put("fileSize", file.length() + "");
		params.put("fileMD5", fileMD5);
		params.put("uploadGuid", file.getName());
		params.put("folderName", folderName + destFolderName);

		String postUrl = url + "checkMD5";
		String result = HttpUtil.post(postUrl, params, null);
		// Only a reply holding both { and : is parsed as JSON; anything else, such as the
		// CONNECT_TIME_OUT marker, marks the node invalid.
		if (StringAsUtil.isNotBlank(result) && result.indexOf("{") != -1 && result.indexOf(":") != -1) {
			Map<String, Object> resultJSON = JsonUtil.jsonToMap(result);
			if ("1".equals(resultJSON.get("status").toString())) {
				String resultValue = resultJSON.get("result").toString();
				// An empty result means the node holds no part of this file, so saveBlocks sends
				// every slice.
				if ("".equals(resultValue)) {
					retValue.put("existFileParts", "");
				} else {
					Map<String, Object> resultValueJSON = JsonUtil.jsonToMap(resultValue);
					// fileExist must be the string true; existFileParts then carries the indexes
					// already stored, such as 0,2.
					if ("true".equals(resultValueJSON.get("fileExist"))) {
						retValue.put("existFileParts", resultValueJSON.get("existFileParts").toString());
					} else {
						retValue.put("existFileParts", "");
					}
				}
			} else {
				retValue.put("nodeValid", "false");
				System.out.println("分片上传--状态查询：" + resultJSON.get("description").toString());
			}
		} else {
			retValue.put("nodeValid", "false");
			System.out.println("分片上传--状态查询：" + result);
		}

		return retValue;
	}

	/**
	 * 保存文件分块
	 * @param file
	 * @param existFileParts
	 * @param fileMD5
	 * @return
	 */
	private boolean saveBlocks(File file, String existFileParts, String fileMD5) {
		boolean uploadresult = true;

		// 获取已上传的文件分块部分索引集合
		List<Integer> existsfilePartIndexArray = new ArrayList<Integer>();
		// Each comma-separated entry must be an integer; a non-numeric one throws
		// NumberFormatException out of this method, before any slice is sent.
		if (!"".equals(existFileParts)) {
			String[] existsfilePartIndexes = existFileParts.split(",");

			for (String existsfilePartIndex : existsfilePartIndexes) {
				existsfilePartIndexArray.add(Integer.parseInt(existsfilePartIndex));
			}
		}

		// 计算每个文件分块的起始位置和大小
		Map<Integer, long[]> filePartsIndex = new HashMap<Integer, long[]>();

		long length = file.length();
		long count = 0;
		if (length > 0) {
			// Slices are numbered from 0 to length / sliceSize inclusive, and the last takes the
			// remainder. A 5,000,000-byte file gives count 2 and slices of 2,048,000, 2,048,000
			// and 904,000 bytes. A length of exactly 4,096,000 leaves slice 2 with zero bytes, so
			// it is dropped. An empty file yields no slices, and the method returns true.
			count = length / FileUtil.sliceSize;
			for (int i = 0; i <= count; i++) {
				if (!existsfilePartIndexArray.contains(i)) {
					// Casting to long before multiplying keeps offsets past the int range from
					// overflowing.
					long start = (long) i * FileUtil.sliceSize;
					long size = 0;
					if (i == count) {
						size = length - (long) i * FileUtil.sliceSize;
					} else {
						size = FileUtil.sliceSize;
					}
					long[] index = new long[] { start, size };
					if (size > 0) {
						filePartsIndex.put(i, index);
					}
				}
			}
		}

		// 使用多线程分别请求保存文件分片
		List<Future<Map<String, Object>>> results = new ArrayList<Future<Map<String, Object>>>();
		ExecutorService es = Executors.newFixedThreadPool(this.threadNum);

		// Every slice URL shares this query string and ends with its own index as fileBlockSqNo;
		// each UploadThread gets the file plus that slice's {start, size}.
		String requesturl = url + "saveBlocks?fileName=" + URLEncoder.encode(file.getName());
		requesturl = requesturl + "&fileSize=" + file.length();
		requesturl = requesturl + "&fileMD5=" + fileMD5;
		requesturl = requesturl + "&uploadGuid=" + URLEncoder.encode(file.getName());
		requesturl = requesturl + "&folderName=" + URLEncoder.encode(folderName + destFolderName);
		requesturl = requesturl + "&fileBlockSqNo=";
		try {
			for (Map.Entry<Integer, long[]> entry : filePartsIndex.entrySet()) {// 遍历各文件分块
				if (!existsfilePartIndexArray.contains(entry.getKey())) {
					String saveBlockUrl = requesturl + entry.getKey();
					results.add(es.submit(new UploadThread(saveBlockUrl, file, entry.getValue())));
				}
			}

			// Futures are awaited in submission order. Any slice without status 1 and result true,
			// or a slice whose thread threw, makes the call return false.
			for (Future<Map<String, Object>> result : results) {// 依次处理每个线程执行的结果
				Map<String, Object> resultMap = result.get();
				if ("1".equals(resultMap.get("status"))) {
					if (!"true".equals(resultMap.get("result"))) {
						uploadresult = false;
						System.out.println(file.getPath() + "文件片上传失败：" + resultMap.get("description"));
					}
				} else {
					uploadresult = false;
					System.out.println(file.getPath() + "文件片上传失败：" + resultMap.get("description"));
				}
			}

		} catch (Exception e) {
			uploadresult = false;
			e.printStackTrace();
		} finally {
			// shutdown runs on every exit from the loop, letting the pool threads end once their
			// submitted tasks finish.
			es.shutdown();
		}

		return uploadresult;
	}

	/**
	 * 完成分块保存,合并分块文件
	 * @param file
	 * @param fileMD5
	 * @return
	 */
	private boolean finishUpload(File file, String fileMD5) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("fileName", file.getName());
		params.put("fileSize", file.length() + "");
		params.put("fileMD5", fileMD5);
		params.put("uploadGuid", file.getName());
		params.put("folderName", folderName + destFolderName);

		String result = HttpUtil.post(url + "finishUpload", params, null);
		// A CONNECT_TIME_OUT reply and a reply that is not JSON both return false; only a JSON
		// status of 1 counts as joined.
		if ("CONNECT_TIME_OUT".equalsIgnoreCase(result)) {
			System.out.println("节点无法连通");
		} else if (StringAsUtil.isNotBlank(result) && result.indexOf("{") != -1 && result.indexOf(":") != -1) {
			Map<String, Object> resultMap = JsonUtil.jsonToMap(result);
			return "1".equals(resultMap.get("status").toString());
		}

		return false;
	}
}
