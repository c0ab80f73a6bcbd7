/*
 * Resizes an image to fit a base width and height while keeping its aspect ratio, then saves it to
 * desFile. scale() gets the source through init, from the constructor's Image or by reading
 * srcFile, computes the target size and passes it to drawImg, which renders the image and writes
 * it in the format named by the destination's extension.
 */
package com.selvivel.common.jpg;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 图片按基准尺寸等比缩放
 * 
 */
public class JpgScaler {

	private String srcFile;
	private String desFile;

	private int baseWidth;
	private int baseHeight;

	/**
	 * Either given to the constructor or loaded by init on the first scale() call and then kept,
	 * so later calls reuse the decoded image instead of rereading srcFile.
	 */
	private Image srcImg;

	public JpgScaler(String srcFile, String desFile, int baseWidth, int baseHeight) {
		this.srcFile = srcFile;
		this.desFile = desFile;
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
	}

	public JpgScaler(Image srcImg, String desFile, int baseWidth, int baseHeight) {
		this.srcImg = srcImg;
		this.desFile = desFile;
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
	}

	private void init() throws IOException {
		if (srcFile == null && srcImg == null) {
			throw new IOException("目标不存在");
		} else {
			if (srcImg == null) {
				// ImageIO.read returns null instead of throwing when no reader recognises the
				// file, which is why the result is checked below.
				srcImg = ImageIO.read(new File(srcFile));
				if (srcImg == null) {
					throw new IOException("unsupported image format: " + srcFile);
				}
			}
		}
	}

	public boolean scale() throws IOException {
		this.init();
		int height = srcImg.getHeight(null); // 原图的高
		int width = srcImg.getWidth(null); // 原图的宽
		int desHeight = height; // 目标图高度
		int desWidth = width; // 目标图宽度
		double widthScale = (double) width / (double) baseWidth; //宽度过大比
		double heightScale = (double) height / (double) baseHeight; // 高度过大比
		// 如果与基准尺寸相同，不缩放也不输出
		if (widthScale == 1 && heightScale == 1) {
			return true;
		} else if (widthScale > heightScale) { // 宽度过大,根据宽度比压缩
			desWidth = baseWidth;
			desHeight = (int) (desWidth * ((double)height / (double)width));
		} else { // 高度过大，根据高度比压缩
			desHeight = baseHeight;
			desWidth = (int) (desHeight * ((double)width / (double)height));
			
		}

		drawImg(desWidth, desHeight, srcImg);

		return true;
	}

	/**
	 * 绘制缩小后的图
	 * 
	 * @param width
	 *            缩小宽度
	 * @param height
	 *            缩小高度
	 * @param srcImg
	 *            图片对象
	 * @throws IOException 
	 */
	private void drawImg(int width, int height, Image srcImg) throws IOException {
		BufferedImage tag = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		Graphics newGraphics = tag.getGraphics();
		newGraphics.drawImage(srcImg.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0,
				width, height, null); // 绘制缩小后的图
		File file = new File(desFile);// 输出到文件流
		// The format name is the text after the last dot of desFile.
		if (!ImageIO.write(tag, getFileType(desFile), file)) {
			throw new IOException("no image writer for " + desFile);
		}
		newGraphics.dispose();
	}

	private String getFileType(String fileName) throws IOException {
		int lastIndex = fileName.lastIndexOf(".");
		// A dot in the first position counts as no extension; for a path ending in test2.jpg the
		// format is jpg.
		if (lastIndex > 0) {
			return fileName.substring(lastIndex + 1, fileName.length());
		}
		throw new IOException("jpegscaler在压缩时发现目标路径不合法:" + fileName);
	}
	public static void main(String[] args){
		JpgScaler jpgScaler = new JpgScaler("D:\\abc\\test.jpg", "D:\\abc\\test2.jpg", 500, 500);
		try {
			jpgScaler.scale();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
