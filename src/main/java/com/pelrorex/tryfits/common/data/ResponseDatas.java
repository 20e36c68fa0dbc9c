/*
 * Plain Gson models of server answers, filled by field name through reflection; each getter only
 * returns its public field. Plan nests its body parts and timer segments, and Lesson nests its
 * article. DomainResponse keeps its payload as a raw JsonElement until parseResult turns it into
 * DomainBean objects. Only Plan.collectViewVisible, Plan.barrageLists and
 * UpdateInfoResponse.lastShowTime have setters; every other field changes only through Gson or
 * direct assignment.
 */
package com.pelrorex.tryfits.common.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Models of the server's answers.
 */
public class ResponseDatas {

	/**
	 * A course in the course list. The duration is in milliseconds.
	 */
	public static class CourseIntroduction {
		public String id;
		public String coverUrl;
		public String courseName;
		/**
		 * Boxed, so a missing duration stays null rather than 0; unboxing a null here throws a
		 * NullPointerException.
		 */
		public Long duration;
		public String intensity;
		public String calorie;

		public String getId() {
			return id;
		}

		public String getCoverUrl() {
			return coverUrl;
		}

		public String getCourseName() {
			return courseName;
		}

		public Long getDuration() {
			return duration;
		}

		public String getIntensity() {
			return intensity;
		}

		public String getCalorie() {
			return calorie;
		}
	}

	/**
	 * A training plan: the course's header data and its segments. The duration is in milliseconds.
	 */
	public static class Plan {
		public String cover;
		public String name;
		public String description;
		public long duration;
		public String intensity;
		public String calorie;
		public String equipment;
		public boolean download;
		/**
		 * Gson builds these models through the implicit no-argument constructor, so this stays
		 * true unless the JSON sets it.
		 */
		public boolean collectViewVisible = true;
		public List<String> barrageLists;
		public List<PlanPositions> positions;
		public List<TimerSegment> filterContents;

		public String getCover() {
			return cover;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public long getDuration() {
			return duration;
		}

		public String getIntensity() {
			return intensity;
		}

		public String getCalorie() {
			return calorie;
		}

		public String getEquipment() {
			return equipment;
		}

		public boolean isDownload() {
			return download;
		}

		public boolean isCollectViewVisible() {
			return collectViewVisible;
		}

		public void setCollectViewVisible(boolean collectViewVisible) {
			this.collectViewVisible = collectViewVisible;
		}

		public List<String> getBarrageLists() {
			return barrageLists;
		}

		public void setBarrageLists(List<String> barrageLists) {
			this.barrageLists = barrageLists;
		}

		public List<PlanPositions> getPositions() {
			return positions;
		}

		public List<TimerSegment> getFilterContents() {
			return filterContents;
		}
	}

	/**
	 * A body part the plan trains, with its share in percent.
	 */
	public static class PlanPositions {
		public String name;
		public int percent;

		public String getName() {
			return name;
		}

		public int getPercent() {
			return percent;
		}
	}

	/**
	 * One segment of a plan; type is a SegmentType ordinal.
	 */
	public static class TimerSegment {
		/**
		 * 0 means audio and 1 means train, following the declaration order of SegmentType; any
		 * other value matches neither. Reordering that enum changes what stored values mean.
		 */
		public int type;
		public boolean show;
		public String title;
		public String originalName;
		public String imgUrl;
		public int groupCount;
		public int targetCount;
		public String unitType;
		public boolean newModel;

		public int getType() {
			return type;
		}

		public boolean isShow() {
			return show;
		}

		public String getTitle() {
			return title;
		}

		public String getOriginalName() {
			return originalName;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public int getGroupCount() {
			return groupCount;
		}

		public int getTargetCount() {
			return targetCount;
		}

		public String getUnitType() {
			return unitType;
		}

		public boolean isNewModel() {
			return newModel;
		}
	}

	/**
	 * A lesson's type code, an optional vipLessonUri and an optional article; fields absent from
	 * the JSON stay 0 or null.
	 */
	public static class Lesson {
		public int type;
		public String vipLessonUri;
		public LessonArticle lessonArticle;

		public int getType() {
			return type;
		}

		public String getVipLessonUri() {
			return vipLessonUri;
		}

		public LessonArticle getLessonArticle() {
			return lessonArticle;
		}
	}

	/**
	 * The article that goes with a lesson.
	 */
	public static class LessonArticle {
		public String title;
		public String coverUrl;
		public String url;

		public String getTitle() {
			return title;
		}

		public String getCoverUrl() {
			return coverUrl;
		}

		public String getUrl() {
			return url;
		}
	}

	/**
	 * App-wide links and texts returned by the app/config endpoint; the server may leave any of
	 * these strings null.
	 */
	public static class AppConfigModel {
		public String maleAvatar;
		public String femaleAvatar;
		public String appRegAgreement;
		public String tvRegAgreement;
		public String feedbackUrl;
		public String teamIntroduceUrl;
		public String appVipProtocolUrl;
		public String appCustomerServiceUrl;
		public String appHotline;
		public String tbAgreementUrl;
		public String virtualGiftAgreement;

		public String getMaleAvatar() {
			return maleAvatar;
		}

		public String getFemaleAvatar() {
			return femaleAvatar;
		}

		public String getAppRegAgreement() {
			return appRegAgreement;
		}

		public String getTvRegAgreement() {
			return tvRegAgreement;
		}

		public String getFeedbackUrl() {
			return feedbackUrl;
		}

		public String getTeamIntroduceUrl() {
			return teamIntroduceUrl;
		}

		public String getAppVipProtocolUrl() {
			return appVipProtocolUrl;
		}

		public String getAppCustomerServiceUrl() {
			return appCustomerServiceUrl;
		}

		public String getAppHotline() {
			return appHotline;
		}

		public String getTBAgreementUrl() {
			return tbAgreementUrl;
		}

		public String getVirtualGiftAgreement() {
			return virtualGiftAgreement;
		}

		@Override
		public String toString() {
			// Prints only two fields, so logs show neither the avatars nor the agreement links.
			return "AppConfigModel{feedbackUrl=" + feedbackUrl + ", appHotline=" + appHotline + "}";
		}
	}

	/**
	 * The latest app version, and when its notice was last shown (ms).
	 */
	public static class UpdateInfoResponse {
		/**
		 * lastShowTime is saved with the server's fields by UpdateInfoUtils, so a stored copy
		 * keeps it.
		 */
		public long lastShowTime;
		public String version;
		public String downloadUrl;
		public String description;

		public long getLastShowTime() {
			return lastShowTime;
		}

		public void setLastShowTime(long lastShowTime) {
			this.lastShowTime = lastShowTime;
		}

		@Override
		public String toString() {
			return "UpdateInfoResponse{version=" + version + ", downloadUrl=" + downloadUrl + ", lastShowTime=" + lastShowTime + "}";
		}
	}

	/**
	 * An API domain; the port is optional.
	 */
	public static class DomainBean {
		@Expose
		public String domain;
		@Expose
		public Integer port;

		public String getDomain() {
			return domain;
		}

		public Integer getPort() {
			return port;
		}

		@Override
		public String toString() {
			return "DomainBean{domain=" + domain + ", port=" + port + "}";
		}
	}

	/**
	 * The answer of app_domain.json; result holds the list of domains.
	 */
	public static class DomainResponse {
		/**
		 * Kept as a raw JsonElement, so the list is parsed later with the caller's Gson.
		 */
		@Expose
		public JsonElement result;

		/**
		 * The listed domains, or null when the answer has no result.
		 */
		public List<DomainBean> parseResult(Gson gson) {
			if (result == null) {
				return null;
			}
			// The anonymous TypeToken subclass keeps the List<DomainBean> element type that
			// erasure would otherwise drop. For example, [{"domain":"d","port":8080}] gives one
			// DomainBean with port 8080. A result that isn't an array of objects makes Gson throw.
			return gson.fromJson(result, new TypeToken<List<DomainBean>>() {
			}.getType());
		}
	}
}
