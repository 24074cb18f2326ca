package de.zennoza.topnews.tracking.event;

import de.zennoza.topnews.resource.PseudoVideoQuality;
import de.zennoza.topnews.tracking.VideoActions;

import java.util.Locale;

public class VideoEvent extends BaseDefaultAnalyticsEvent {

	/**
	 * Video-Event for Analytics-Tracking
	 * @param pageName Page-Name.
	 * @param pageVideoSystem Video-System.
	 * @param videoQuality Video-Quality.
	 * @param videoCredit Video-Credit.
	 * @param videoId Video-Id, used as event label.
	 * @param action Video-Action.
	 */
	public VideoEvent(String pageName, String pageVideoSystem, PseudoVideoQuality videoQuality, String videoCredit, String videoId, VideoActions action) {
		// Extra data order is fixed: 0 page name, 1 video system, 2 quality, 3 credit, 4 video id
		// (label), 5 action string (action). action must be non-null; a null quality stays null,
		// others are lowercased with the German locale.
		super(pageName, pageVideoSystem, videoQuality != null ?
				videoQuality.toString().toLowerCase(Locale.GERMANY) : null, videoCredit, videoId, action.getActionString());
	}

	@Override
	protected void addEventData() {
		// Category, action and label are added first by the parent.
		super.addEventData();
		dataMap.put("pageName", getExtraData(0));
		dataMap.put("pageVideoSystem", getExtraData(1));
		dataMap.put("videoQuality", getExtraData(2));
		dataMap.put("videoCredit", getExtraData(3));
	}

	@Override
	protected Object getCategory() {
		return "Video";
	}

	@Override
	protected Object getAction() {
		return getExtraData(5);
	}

	@Override
	protected Object getLabel() {
		return getExtraData(4);
	}
}
