package com.cyvidor.cjreader.model.task;

import com.cyvidor.cjreader.reader.utils.FileUtil;

/**
 * Writes a text (a chapter) to a file, in the platform charset the reader reads it back with.
 */
public class OutputFileTask extends Task
{
	private final String mContent;
	private final String mFilePath;

	public OutputFileTask(String strTaskName, String content, String filePath)
	{
		super(strTaskName);
		mContent = content;
		mFilePath = filePath;
	}

	@Override
	protected void doTask()
	{
		FileUtil.writeFile(mFilePath, mContent);
	}
}
