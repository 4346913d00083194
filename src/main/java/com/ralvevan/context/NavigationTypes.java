package com.ralvevan.context;

public class NavigationTypes {
	/**
	 * Public and not final, so any caller can reassign this one shared value for every later
	 * reader.
	 */
	public static long defaultOffset = -1000L;

	/**
	 * Ways a target can be launched
	 */
	public static enum LaunchMode {
		Launcher,
		Menu,
		Small
	}

	/**
	 * An enumeration of Feed Action Targets available
	 */
	public static enum FeedActionTarget {
		/**
		 * Navigate to website
		 */
		FeedVisitWebsite,
		/**
		 * Navigate to article view
		 */
		FeedArticleView,
		/**
		 * Navigate to the image viewer
		 */
		ImageViewer,
		/**
		 * Navigate to the video player
		 */
		VideoPlayer
	}

	public static enum ListFilter {
		Search,
		Browse,
		Subscribed,
		Participated,
		Unread,
		Timeline,
		StartedBy,
		RepliedBy,
	}

	/**
	 * Kinds of requests
	 */
	public static enum RequestKind {
		/**
		 * Reordering these constants changes their ordinal values, so anything keyed on ordinal
		 * would shift.
		 */
		Module, Search, FeedQuery, All, FeedGroup, Preview, Download, Media;
	}

	public static enum ClassicVariant {
		ClassicRich,
		ClassicSimple
	}
}
