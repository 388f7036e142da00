/*
 * In-memory image helpers on byte arrays: decode bytes into an AWT Image, encode a BufferedImage
 * back to bytes in a named format, crop a region, and scale an image down. cutImage and
 * compressImg both end in imageToBytes, and compressImg decodes through bytesToImage. main runs
 * compressImg on one file and writes the result to another.
 */
package com.calnelor.apollo.utils;

import java.awt.Image;
import java.awt.Canvas;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageUtil {
	/**
	 * 将二进制转换成Image对象
	 *
	 * @param bytes
	 * @return
	 * @throws InterruptedException
	 */
	public static Image bytesToImage(byte[] bytes) throws InterruptedException {
		// Toolkit decodes the image asynchronously, so the MediaTracker wait below blocks until
		// loading ends. Without it, getWidth and getHeight may still report -1. The Canvas only
		// serves as the component the tracker requires.
		Image image = Toolkit.getDefaultToolkit().createImage(bytes);
		MediaTracker mt = new MediaTracker(new Canvas());
		mt.addImage(image, 0);
		mt.waitForAll();
		return image;
	}
	// 图片格式
	enum FileType {
		JPEG, PNG, BMP, GIF
	}

	/**
	 * 将BufferedImage转换成二进制
	 *
	 * @param bImage
	 * @param format
	 * @return
	 * @throws IOException
	 */
	public static byte[] imageToBytes(BufferedImage bImage, String format)
			throws IOException {
		// ImageIO.write returns false without writing when no writer handles the format, and then
		// the returned array is empty.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(bImage, format, out);
			return out.toByteArray();
		} finally {
			out.close();
		}
	}

	/**
	 * 采用api对图片进行裁剪
	 *
	 * @param bytes
	 *            源图片数据
	 * @param destWidth
	 *            裁剪宽度
	 * @param destHeight
	 *            裁剪高度
	 * @param x
	 *            开始坐标
	 * @param y
	 *            开始坐标
	 * @param fileType
	 *            图片格式
	 * @throws IOException
	 */
	public static byte[] cutImage(byte[] bytes, int destWidth, int destHeight,
			int x, int y, FileType fileType) throws IOException {
		BufferedImage bi;
		InputStream input = null;
		ImageInputStream iis = null;
		try {
			// Takes the first reader registered for the enum constant's name. If there is none,
			// next() throws NoSuchElementException.
			Iterator iterator = ImageIO.getImageReadersByFormatName(fileType
					.name());
			ImageReader reader = (ImageReader) iterator.next();
			input = new ByteArrayInputStream(bytes);
			iis = ImageIO.createImageInputStream(input);
			reader.setInput(iis, true);
			ImageReadParam param = reader.getDefaultReadParam();
			// When both sizes are zero, the full image size is used as the crop size, counted from
			// (x, y).
			if (destHeight == 0 && destWidth == 0) {
				destHeight = reader.getHeight(0);
				destWidth = reader.getWidth(0);
			}
			Rectangle rectangle = new Rectangle(x, y, destWidth, destHeight);
			param.setSourceRegion(rectangle);
			// Only the pixels inside the rectangle are decoded from image index 0.
			bi = reader.read(0, param);
		} finally {
			if (null != input) {
				input.close();
			}
			if (null != iis) {
				iis.close();
			}
		}
		return imageToBytes(bi, fileType.name());
	}

	/**
	 * 压缩图片
	 *
	 * @param srcBytes
	 *            byte 源文件数组
	 * @param scale
	 *            0.5
	 * @param fileType
	 *            压缩文件后缀名
	 * @return
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static byte[] compressImg(byte[] srcBytes, double scale,
			FileType fileType) throws IOException, InterruptedException {
		// 得到图片
		Image src = bytesToImage(srcBytes);
		// 得到源图高和宽
		int srcHeight = src.getHeight(null);
		int srcWidth = src.getWidth(null);
		int deskHeight;
		int deskWidth;
		// 以高和宽中数值大的为基准，如果超过指定尺寸就会被压缩根据比例压缩到。
		// 如果都没有超过指定尺寸，就不会压缩
		double comBase = srcHeight > srcWidth ? srcHeight * scale : srcWidth
				* scale;
		// 长宽比例
		double srcScale = (double) srcHeight / srcWidth;

		// comBase is the longer side times scale. For positive sizes and a scale below 1 the
		// longer side always exceeds it, so the image shrinks. With a scale of 1 or more nothing
		// exceeds it, and the original size is kept. Example: 800x600 with scale 0.5 gives comBase
		// 400. Width is the longer side, so the new width is 400 and the height is 600*400/800 =
		// 300.
		if (srcHeight > comBase || srcWidth > comBase) {
			if (srcScale >= scale || 1 / srcScale > scale) {
				// 此处根据高和宽哪个大。如果高大，就根据高来压缩高。
				// 如果是宽大，就根据宽度为基准压缩宽度
				if (srcHeight > srcWidth) {
					deskHeight = (int) comBase;
					// The multiplication happens before the integer division, so the other side
					// keeps the aspect ratio, rounded down.
					deskWidth = srcWidth * deskHeight / srcHeight;
				} else {
					deskWidth = (int) comBase;
					deskHeight = srcHeight * deskWidth / srcWidth;
				}
			} else {
				if (srcHeight > comBase) {
					deskHeight = (int) comBase;
					deskWidth = srcWidth * deskHeight / srcHeight;
				} else {
					deskWidth = (int) comBase;
					deskHeight = srcHeight * deskWidth / srcWidth;
				}
			}
		} else {
			// 都没有超过，不压缩
			deskHeight = srcHeight;
			deskWidth = srcWidth;

		}
		// 画图
		BufferedImage tag = new BufferedImage(deskWidth, deskHeight,
				BufferedImage.TYPE_3BYTE_BGR);
		// The target is TYPE_3BYTE_BGR, which has no alpha channel, so transparency in the source
		// is not kept. drawImage scales the source to the new size as it paints.
		tag.getGraphics().drawImage(src, 0, 0, deskWidth, deskHeight, null);
		return imageToBytes(tag, fileType.name());
	}

	/**
	 * Reads the file named by args[0] through IOUtil.changeFileToByte, compresses it with scale
	 * 0.5 as PNG, prints the byte count, and writes the result to the file named by args[1].
	 */
	public static void main(String[] args) throws Exception {
		byte[] bytes = compressImg(IOUtil
				.changeFileToByte(new FileInputStream(
						args[0])),
				0.5, FileType.PNG);
		System.out.println(bytes.length);
		File file = new File(
				args[1]);
		OutputStream output = new FileOutputStream(file);
		BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);
		bufferedOutput.write(bytes);
		bufferedOutput.close();
	}
}
