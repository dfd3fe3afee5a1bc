package com.videogo.remoteplayback;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.openapi.EZPlaybackDataConsumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Remote playback for one view: wraps one {@link EZRemotePlayBack} (built without a stream
 * limit) and keeps the recordings found by the last search. {@link RemotePlayBackHelper} starts,
 * pauses, resumes and stops the playback on it.
 */
public class RemotePlayBackManager {

	private final EZRemotePlayBack mPlayer;

	/**
	 * The list is replaced whole and never changed in place, so with volatile a reader on another
	 * thread sees either the old or the new list. The unmodifiable wrapper keeps callers from
	 * changing it.
	 */
	private volatile List<RemoteFileInfo> mRemoteFileInfoList =
			Collections.unmodifiableList(new ArrayList<RemoteFileInfo>());

	public RemotePlayBackManager(Context context) {
		// A null configuration means no stream limit controller.
		mPlayer = new EZRemotePlayBack(context, null, null);
	}

	/** The wrapped player, for the helper. */
	EZRemotePlayBack getPlayer() {
		return mPlayer;
	}

	/** Handler of the playback messages (218 start, 201 finished, 208 exception, ...). */
	public void setHandler(Handler handler) {
		mPlayer.setHandler(handler);
	}

	/** OSD time of the frame playing now, or null when nothing is playing. */
	public Calendar getOSDTime() {
		return mPlayer.getOSDTime();
	}

	public void setPlaySurface(SurfaceHolder surfaceHolder) {
		mPlayer.setPlaySurface(surfaceHolder);
	}

	/** @return whether sound is on (false when no player port is open) */
	public boolean openSound() {
		return mPlayer.openSound();
	}

	public void closeSound() {
		mPlayer.stopSound();
	}

	public void setBackDataConsumer(EZPlaybackDataConsumer dataConsumer) {
		mPlayer.setBackDataConsumer(dataConsumer);
	}

	/** The recordings found by the last search, ordered by time; empty, never null. */
	public List<RemoteFileInfo> getRemoteFileInfoList() {
		return mRemoteFileInfoList;
	}

	/** Keeps a read-only copy of the search result (null is kept as an empty list). */
	void setRemoteFileInfoList(List<RemoteFileInfo> list) {
		// The copy cuts the link to the caller's list, so later changes to that list never show
		// through getRemoteFileInfoList.
		List<RemoteFileInfo> copy = new ArrayList<RemoteFileInfo>();
		if (list != null) {
			copy.addAll(list);
		}
		mRemoteFileInfoList = Collections.unmodifiableList(copy);
	}
}
