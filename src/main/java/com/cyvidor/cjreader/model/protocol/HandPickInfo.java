/*
 * Mirrors the featured-page json: each Mobindex_ranking field holds one block, either a single
 * object or a fixed-size array. The constructor fills every array slot and single-object field
 * with an empty instance, so a parser can assign fields directly without null checks. Once the
 * fields are filled, urlDecode rewrites the brief texts in place from their URL-encoded form. The
 * SIZE_ constants give block sizes separately from the array lengths.
 */
package com.cyvidor.cjreader.model.protocol;

import java.io.Serializable;
import java.net.URLDecoder;

/**
 * 
 * @description：精选场景的基本数据类（来自json文件）
 *
 */
public class HandPickInfo {

	/**
	 * Array lengths are fixed here: three topics, three week covers, five text entries per
	 * channel, nine hot strings, three entries each for 14 to 16 and two covers for 17.
	 */
	public Topic[] Mobindex_ranking1 = new Topic[3];
	public Notice Mobindex_ranking2;
	public WeekCover[] Mobindex_ranking3 = new WeekCover[3];
	public ChannelCover Mobindex_ranking4;
	public ChannelText[] Mobindex_ranking5 = new ChannelText[5];
	public ChannelCover Mobindex_ranking6;
	public ChannelText[] Mobindex_ranking7 = new ChannelText[5];
	public ChannelCover Mobindex_ranking8;
	public ChannelText[] Mobindex_ranking9 = new ChannelText[5];
	public ChannelCover Mobindex_ranking10;
	public ChannelText[] Mobindex_ranking11 = new ChannelText[5];
	public String[] Mobindex_ranking12 = new String[9];
	public ChannelCover Mobindex_ranking13;
	public ChannelText[] Mobindex_ranking14 = new ChannelText[3];
	public ChannelText[] Mobindex_ranking15 = new ChannelText[3];
	public ChannelText[] Mobindex_ranking16 = new ChannelText[3];
	public ChannelCover[] Mobindex_ranking17 = new ChannelCover[2];
	/**
	 * These constants repeat the array lengths without being tied to them. urlDecode loops on
	 * SIZE_WEEK and SIZE_MONTHLY, so resizing Mobindex_ranking3 or Mobindex_ranking17 alone leaves
	 * entries undecoded or throws ArrayIndexOutOfBoundsException.
	 */
	public static final int SIZE_TOPIC = 3;
	public static final int SIZE_WEEK = 3;
	public static final int SIZE_CHANNEL = 5;
	public static final int SIZE_HOT = 9;
	public static final int SIZE_MONTHLY = 2;
	public static final int SIZE_RANKING = 3;

	/**
	 * 构造方法。
	 */
	public HandPickInfo() {

		// Every slot is filled so later code can write, for example, Mobindex_ranking5[2].bookName
		// without first creating the object.
		for (int i = 0; i < Mobindex_ranking1.length; i++) {
			Mobindex_ranking1[i] = new Topic();
		}
		Mobindex_ranking2 = new Notice();
		for (int j = 0; j < Mobindex_ranking3.length; j++) {
			Mobindex_ranking3[j] = new WeekCover();
		}
		Mobindex_ranking4 = new ChannelCover();
		for (int j = 0; j < Mobindex_ranking5.length; j++) {
			Mobindex_ranking5[j] = new ChannelText();
		}
		Mobindex_ranking6 = new ChannelCover();
		for (int j = 0; j < Mobindex_ranking7.length; j++) {
			Mobindex_ranking7[j] = new ChannelText();
		}
		Mobindex_ranking8 = new ChannelCover();
		for (int j = 0; j < Mobindex_ranking9.length; j++) {
			Mobindex_ranking9[j] = new ChannelText();
		}
		Mobindex_ranking10 = new ChannelCover();
		for (int j = 0; j < Mobindex_ranking11.length; j++) {
			Mobindex_ranking11[j] = new ChannelText();
		}
		for (int j = 0; j < Mobindex_ranking12.length; j++) {
			// new String() puts an empty string in each hot slot, so a slot that is never filled
			// reads as empty rather than null.
			Mobindex_ranking12[j] = new String();
		}
		Mobindex_ranking13 = new ChannelCover();
		for (int j = 0; j < Mobindex_ranking14.length; j++) {
			Mobindex_ranking14[j] = new ChannelText();
		}
		for (int j = 0; j < Mobindex_ranking15.length; j++) {
			Mobindex_ranking15[j] = new ChannelText();
		}
		for (int j = 0; j < Mobindex_ranking16.length; j++) {
			Mobindex_ranking16[j] = new ChannelText();
		}
		for (int j = 0; j < Mobindex_ranking17.length; j++) {
			Mobindex_ranking17[j] = new ChannelCover();
		}
	}

	/**
	 * 
	 * @description：汉字格式的数据，需要使用URL.Decode()函数解码，解码后给入下面的数组中，无返回值。
	 */
	public void urlDecode() {
		// The single-argument URLDecoder.decode uses the platform default charset and turns '+'
		// into a space and %xx escapes into characters, so 'a%20b+c' becomes 'a b c'. Only the
		// brief fields of blocks 3, 4, 6, 8, 10, 13 and 17 are decoded. The constructor leaves
		// every brief null, so call this only after each of those briefs is set.
		for (int i = 0; i < SIZE_WEEK; i++) {
			Mobindex_ranking3[i].brief = URLDecoder
					.decode(Mobindex_ranking3[i].brief);
		}
		Mobindex_ranking4.brief = URLDecoder
				.decode(Mobindex_ranking4.brief);
		Mobindex_ranking6.brief = URLDecoder
				.decode(Mobindex_ranking6.brief);
		Mobindex_ranking8.brief = URLDecoder
				.decode(Mobindex_ranking8.brief);
		Mobindex_ranking10.brief = URLDecoder
				.decode(Mobindex_ranking10.brief);
		Mobindex_ranking13.brief = URLDecoder
				.decode(Mobindex_ranking13.brief);
		for (int i = 0; i < SIZE_MONTHLY; i++) {
			Mobindex_ranking17[i].brief = URLDecoder
					.decode(Mobindex_ranking17[i].brief);
		}
	}

	/**
	 * topicName : 鸡血
	 * recommand : compositerecommend.aspx?topic=鸡血   
	 */
	/**
	 * Topic主题、非单本；三个，对应上json文件中的Mobindex_ranking1
	 * * different:jx.jpg，tg.jpg，gtcy.jpg
	 */
	public static class Topic implements Serializable{
		/**
		 * A fixed serialVersionUID keeps serialized Topic objects readable for as long as the
		 * field set stays compatible.
		 */
		private static final long serialVersionUID = 1163628409941291615L;
		public String topicName;
		public String image;
		public String recommand;
	}

	/**
	 * bookID : 1136
	 * bookName : 我，朝天椒，才不和香菜结婚呢
	 */
	/**
	 * Notice公告；一个，对应上json文件中的Mobindex_ranking2
	 */
	public static class Notice {

		/** 单本的ID */
		public int bookID;
		public String bookName;

	}

	/**
	 * Week推荐；一周单本推荐是三条，对应上json文件中的Mobindex_ranking3
	 * 
	 * different: bookID, bookName, image, Classify, brief, Channel
	 */
	public static class WeekCover {
		public int bookID;
		public String bookName;
		public String image;
		public String classify;
		public String brief;
		public String Channel;
	}

	/**
	 * Channel重量级推荐，书的封面信息展示；对应上json文件中的Mobindex_ranking4
	 * different: bookID, bookName, image, Classify, brief
	 */
	public static class ChannelCover {
		public int bookID;
		public String bookName;
		public String image;
		public String brief;
		public String classify;
	}

	/**
	 * ChannelText重量级推荐，书的文字展示；对应上json文件中的重量级推荐
	 * different: bookID, bookName, Classify
	 */
	public static class ChannelText {
		public int bookID;
		public String bookName;
		public String classify;
	}

	public static class ClassifyText {
		public int bookID;
		public String bookName;
		public String classify;
		public String brief;
	}
}
