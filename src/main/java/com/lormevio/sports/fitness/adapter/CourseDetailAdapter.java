/*
 * Shows a training plan as a list: a header row for the Plan and its Lesson, then one row per
 * visible audio segment and per training segment. bindPlan flattens the plan's filtered segments
 * into items, each tagged with a view type that onCreateViewHolder turns into the matching holder,
 * and it sums the training group count that the header shows. Later header changes, such as the
 * collect button and the barrages, go through public methods. These update the Plan held in item 0
 * and post an Integer or Pair payload, so the header is patched in place instead of rebound.
 * Clicks are handed out through listener interfaces, which are read at bind or click time.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.VipAppActivity;
import com.lormevio.sports.fitness.util.UrlRouter;
import com.lormevio.sports.fitness.widget.BarrageView;
import com.lormevio.sports.fitness.widget.PartProgressView;
import com.pelrorex.tryfits.common.data.Enum.SegmentType;
import com.pelrorex.tryfits.common.data.ResponseDatas.Lesson;
import com.pelrorex.tryfits.common.data.ResponseDatas.Plan;
import com.pelrorex.tryfits.common.data.ResponseDatas.PlanPositions;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;
import com.pelrorex.tryfits.common.utils.FontUtils;
import com.pelrorex.tryfits.common.utils.Logger;
import com.pelrorex.tryfits.common.utils.PrefsHelper;
import com.pelrorex.tryfits.common.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailAdapter extends RecyclerView.Adapter {

    /**
     * View types for segment rows. The header uses -1. bindPlan assigns these values and
     * onCreateViewHolder matches them.
     */
    private final static int AUDIO_VIEW_TYPE = 0;
    private final static int ACTION_VIEW_TYPE = 1;

    /**
     * Payload codes for barrage updates. They sit beside 0 and 1, which the payload bind reads as
     * show and hide of the collect view, so a new code must not reuse those values.
     */
    private final static int PAYLOAD_BARRAGE_SET = 2;
    private final static int PAYLOAD_BARRAGE_ADD = 3;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Rebuilt by bindPlan. Once it has run, item 0 holds the header's Plan, and the header update
     * methods cast item 0 to Plan on that basis.
     */
    private List<AdapterItem> items = new ArrayList<>();
    public ActionClickListener itemClickListener;
    private CollectListener collectListener;
    public BarrageView.BarrageListener barrageListener;
    /**
     * Sum of getGroupCount over training segments only. It is recomputed on each bindPlan and read
     * by the header when it binds.
     */
    private int totalGroupCount = 0;
    /**
     * Lesson from the last bindPlan. The header reads it for the article block and the VIP icon,
     * and both may stay hidden when it is null.
     */
    private Lesson lesson;


    public CourseDetailAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces all rows: the header first, then segments in getFilterContents order. Audio
     * segments appear only when isShow is true, and segments of any other type get no row.
     * Example: audio (shown), train (3 groups), audio (hidden), train (4 groups) give four rows
     * and a totalGroupCount of 7.
     */
    public void bindPlan(Plan plan, Lesson lesson) {
        this.lesson = lesson;
        items.clear();
        totalGroupCount = 0;
        items.add(new AdapterItem(plan, -1));
        for (TimerSegment segment : plan.getFilterContents()) {
            if (segment.getType() == SegmentType.audio.ordinal()) {    //只添加需要显示的语音分段
                if (segment.isShow())
                    items.add(new AdapterItem(segment, AUDIO_VIEW_TYPE));
            } else if (segment.getType() == SegmentType.train.ordinal()) {
                items.add(new AdapterItem(segment, ACTION_VIEW_TYPE));
                totalGroupCount = totalGroupCount + segment.getGroupCount();
            }
        }
        // A full refresh is used because the row count and the view types may all change.
        this.notifyDataSetChanged();
    }


    /**
     * Partial rebind. Payloads queued before one layout pass arrive together and are applied in
     * order, and only the header reacts: 1 hides the collect view, 0 shows it, 2 replaces the
     * barrages and 3 appends them. Other rows given a payload are left untouched rather than
     * fully rebound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (!payloads.isEmpty()) {
            if (holder instanceof HeadViewHolder) {
                HeadViewHolder headViewHolder = (HeadViewHolder) holder;
                for (Object payload : payloads) {
                    // Payloads are Integer values, or for barrages a Pair of the value and its batch.
                    List<String> barrageList = payload instanceof Pair ? (List<String>) ((Pair) payload).second : null;
                    int payloadValue = (int) (payload instanceof Pair ? ((Pair) payload).first : payload);
                    if (payloadValue == 1) {
                        headViewHolder.hideCollectView();
                    } else if (payloadValue == 0) {
                        headViewHolder.showCollectView();
                    } else if (payloadValue == PAYLOAD_BARRAGE_SET) {
                        headViewHolder.showBarrages(barrageList);
                    } else if (payloadValue == PAYLOAD_BARRAGE_ADD) {
                        headViewHolder.appendBarrages(barrageList);
                    }
                }
            }
        } else {
            // With no payload, RecyclerView's default hands off to the two-argument
            // onBindViewHolder below, which does the full bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type -1 is the header added by bindPlan, and the other two match the segment kinds.
        if (viewType == -1) {
            View view = inflater.inflate(R.layout.adapter_course_detail_head_mian, parent, false);
            return new HeadViewHolder(view);
        } else if (viewType == AUDIO_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.adapter_course_detail_audio_main, parent, false);
            return new AudioViewHolder(view);
        } else if (viewType == ACTION_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.adapter_course_detail_action_main, parent, false);
            return new ActionViewHolder(view);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadViewHolder) {
            HeadViewHolder titleViewHolder = (HeadViewHolder) holder;
            final Plan plan = (Plan) items.get(position).data;
            Logger.log("onBindViewHolder titleViewHolder.initViews");
            // Full header bind. Payload updates skip this and touch only the changed views.
            titleViewHolder.bind(plan);
        } else if (holder instanceof AudioViewHolder) {
            AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
            final TimerSegment segment = (TimerSegment) items.get(position).data;
            audioViewHolder.bind(segment);
        } else if (holder instanceof ActionViewHolder) {
            final ActionViewHolder actionViewHolder = (ActionViewHolder) holder;
            final TimerSegment segment = (TimerSegment) items.get(position).data;
            actionViewHolder.bind(segment, position);
            // The listener is set on every bind and captures this bind's segment, so a recycled
            // holder reports the row it now shows. itemClickListener is read at click time, so
            // setting it later still takes effect.
            actionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onActionClick(segment, actionViewHolder.getPlayerView(), actionViewHolder.itemView, actionViewHolder.rightIcon);
                    }
                }
            });
        }
    }

    /**
     * 隐藏收藏控件
     */
    public void hideCollectView() {
        // Does nothing until bindPlan has added the header row.
        if (getItemCount() != 0) {
            Plan plan = (Plan) items.get(0).data;
            if (plan != null) {
                // Keeping the flag on the Plan means a later full rebind draws the same state.
                // Payload 1 then hides the view without rebinding the header.
                plan.setCollectViewVisible(false);
                this.notifyItemChanged(0, 1);
            }
        }

    }

    /**
     * 显示收藏控件
     */
    public void showCollectView() {
        if (getItemCount() != 0) {
            Plan plan = (Plan) items.get(0).data;
            if (plan != null) {
                plan.setCollectViewVisible(true);
                // Payload 0 makes the header show the collect view and hide the download label.
                this.notifyItemChanged(0, 0);
            }
        }
    }

    /**
     * 更新弹幕
     */
    public void updateBarrages(List<String> barrageList) {
        if (getItemCount() != 0) {
            Plan plan = (Plan) items.get(0).data;
            if (plan != null) {
                // Stored on the Plan so a full rebind can restore the barrages. Payload 2 replaces
                // what is on screen with this list.
                plan.setBarrageLists(barrageList);
                this.notifyItemChanged(0, Pair.create(PAYLOAD_BARRAGE_SET, barrageList));
            }
        }
    }

    /**
     * 追加弹幕
     */
    public void appendBarrages(List<String> barrageList) {
        if (getItemCount() != 0) {
            Plan plan = (Plan) items.get(0).data;
            if (plan != null) {
                // The Plan keeps only this newest batch, not the accumulated list. Payload 3 carries
                // the batch, so the header adds just it to what is already on screen.
                plan.setBarrageLists(barrageList);
                this.notifyItemChanged(0, Pair.create(PAYLOAD_BARRAGE_ADD, barrageList));
            }
        }
    }

    /**
     * Holds the header views and the Plan last bound. The barrage payload handlers skip their work
     * while that Plan is null, that is, before bind has run.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView nameView;
        private TextView descriptionView;
        private TextView durationView;
        private TextView intensityView;
        private TextView calorieView;
        TextView equipmentView;
        private View collectView;
        private TextView downloadView;
        private BarrageView barrageView;
        private HorizontalScrollView scrollView;
        private Plan plan;
        private View partGroup;
        private TextView partATextView;
        private TextView partBTextView;
        private PartProgressView partAProgress;
        private PartProgressView partBProgress;
        private View articleGroup;
        private TextView articleTitleView;
        private ImageView articleCover;
        private TextView actionCountView;
        private ImageView vipIcon;

        public HeadViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.coverImageView);
            nameView = (TextView) itemView.findViewById(R.id.nameTv);
            descriptionView = (TextView) itemView.findViewById(R.id.descriptionTv);
            durationView = (TextView) itemView.findViewById(R.id.durationTv);
            intensityView = (TextView) itemView.findViewById(R.id.intensityTv);
            calorieView = (TextView) itemView.findViewById(R.id.calorieTv);
            equipmentView = (TextView) itemView.findViewById(R.id.train_equipment);
            durationView.setTypeface(FontUtils.getNumberTypeface(context));
            intensityView.setTypeface(FontUtils.getNumberTypeface(context));
            calorieView.setTypeface(FontUtils.getNumberTypeface(context));
            collectView = itemView.findViewById(R.id.collectPlanView);
            downloadView = (TextView) itemView.findViewById(R.id.downloadPlanTv);
            barrageView = (BarrageView) itemView.findViewById(R.id.mbarrageView);
            scrollView = (HorizontalScrollView) itemView.findViewById(R.id.mHScrollView);

            partGroup = itemView.findViewById(R.id.partViewGroup);
            partATextView = (TextView) itemView.findViewById(R.id.aPartTv);
            partBTextView = (TextView) itemView.findViewById(R.id.bPartTv);
            partAProgress = (PartProgressView) itemView.findViewById(R.id.aPartProView);
            partBProgress = (PartProgressView) itemView.findViewById(R.id.bPartProView);

            articleGroup = itemView.findViewById(R.id.articleViewGroup);
            articleTitleView = (TextView) itemView.findViewById(R.id.titleTv);
            articleCover = (ImageView) itemView.findViewById(R.id.articleCoverImage);
            actionCountView = (TextView) itemView.findViewById(R.id.actionNumTv);
            vipIcon = (ImageView) itemView.findViewById(R.id.vipCourseIV);

        }

        /**
         * Draws the whole header from the Plan. It also reads the adapter's lesson and
         * totalGroupCount, so these reflect whichever bindPlan call ran last.
         */
        public void bind(final Plan plan) {
            this.plan = plan;
            Glide.with(context).load(plan.getCover()).placeholder(R.drawable.default_couse_icon).into(coverImage);
            // Appending an empty string turns a null name into the text "null" instead of passing
            // null to setText.
            nameView.setText(plan.getName() + "");
            descriptionView.setText(plan.getDescription() + "");
            durationView.setText(TimeFormatter.formatDuration(plan.getDuration()) + "");
            intensityView.setText(plan.getIntensity() + "");
            calorieView.setText(plan.getCalorie() + "");
            equipmentView.setText(plan.getEquipment());

            collectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (collectListener != null) {
                        collectListener.onCollect();
                    }
                }
            });

            // Collect and download share the space. When collect is visible, download is hidden;
            // otherwise download shows only when isDownload is true.
            collectView.setVisibility(plan.isCollectViewVisible() ? View.VISIBLE : View.GONE);
            if (plan.isCollectViewVisible()) {
                downloadView.setVisibility(View.GONE);
            } else {
                downloadView.setVisibility(plan.isDownload() ? View.VISIBLE : View.GONE);
            }
            // Barrages are loaded only while the view reports it has not started, so a full rebind
            // does not reset a running barrage. The list is copied so the view does not hold the
            // Plan's own list.
            if (barrageView != null && !barrageView.isStarted() && this.plan != null && this.plan.getBarrageLists() != null && this.plan.getBarrageLists().size() != 0) {
                barrageView.setVisibility(View.VISIBLE);
                List<String> stringList = new ArrayList<>();
                stringList.addAll(this.plan.getBarrageLists());
                barrageView.setBarrages(stringList);

            }
            // 拦截触摸,禁止手动滑动弹幕区域
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so the user cannot scroll the barrage
                    // strip.
                    return true;
                }
            });

            // Uses the adapter's listener as it is at bind time. A listener set later reaches the
            // view only on the next full header bind.
            barrageView.setBarrageListener(barrageListener);

            // At most two positions are shown, and any further entries are ignored. Example: a
            // single entry fills part A and hides both part B views.
            List<PlanPositions> positionsList = this.plan.getPositions();
            if (positionsList == null || positionsList.size() == 0) {
                partGroup.setVisibility(View.GONE);

            } else {
                partGroup.setVisibility(View.VISIBLE);
                if (positionsList.size() >= 1) {
                    partATextView.setText(positionsList.get(0).getName());
                    partAProgress.setPercentage(positionsList.get(0).getPercent());
                }
                if (positionsList.size() >= 2) {
                    partBTextView.setVisibility(View.VISIBLE);
                    partBProgress.setVisibility(View.VISIBLE);
                    partBTextView.setText(positionsList.get(1).getName());
                    partBProgress.setPercentage(positionsList.get(1).getPercent());
                } else {
                    partBTextView.setVisibility(View.GONE);
                    partBProgress.setVisibility(View.GONE);
                }
            }


            // The article block depends on the lesson, not the Plan. Clicking it opens the article
            // URL through UrlRouter.
            if (lesson == null || lesson.getLessonArticle() == null) {
                articleGroup.setVisibility(View.GONE);
            } else {
                articleGroup.setVisibility(View.VISIBLE);
                articleTitleView.setText(lesson.getLessonArticle().getTitle() + "");
                Glide.with(context).load(lesson.getLessonArticle().getCoverUrl())
                        .placeholder(R.drawable.default_thumb_icon).into(articleCover);

                articleGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlRouter.open(context, lesson.getLessonArticle().getUrl());
                    }
                });
            }

            // Example: training segments with 3 and 4 groups give "7组动作". Audio rows add nothing
            // to the count.
            actionCountView.setText(totalGroupCount + "组动作");

            // Hidden first so a reused holder does not keep an icon from an earlier lesson. The
            // branches below decide whether to show it again.
            vipIcon.setVisibility(View.GONE);
            // A lesson VIP URI takes precedence, and the icon opens it through UrlRouter.
            if (lesson != null && !TextUtils.isEmpty(lesson.getVipLessonUri())) {
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setImageResource(R.drawable.get_vip_course_icon);
                vipIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlRouter.open(context, lesson.getVipLessonUri());
                    }
                });
            } else {
                if (lesson != null && lesson.getType() == 0) { //类型为0且非会员时显示开通会员入口
                    // Reads the stored VIP flag with a default of false, so when no value is
                    // stored the open-VIP entry is shown and launches VipAppActivity.
                    if (!PrefsHelper.getInstance(context).getBoolean("USER_APP_VIP_KEY", false)) {
                        vipIcon.setVisibility(View.VISIBLE);
                        vipIcon.setImageResource(R.drawable.course_open_vip_icon);
                        vipIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                VipAppActivity.start(v.getContext());
                            }
                        });
                    }
                }
            }

        }

        /**
         * Matches bind: while collect is visible, the download label is hidden.
         */
        public void showCollectView() {
            if (collectView != null) {
                collectView.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the download label only when the Plan is marked downloaded. Otherwise the label's
         * visibility is left as it was.
         */
        public void hideCollectView() {
            if (collectView != null) {
                collectView.setVisibility(View.GONE);
                if (plan != null && plan.isDownload()) {
                    downloadView.setVisibility(plan.isDownload() ? View.VISIBLE : View.GONE);
                }
            }
        }

        /**
         * Does nothing when the batch is null or empty. The copied list replaces what the view
         * shows.
         */
        public void showBarrages(List<String> barrageList) {
            if (barrageView != null && plan != null && barrageList != null && barrageList.size() != 0) {
                barrageView.setVisibility(View.VISIBLE);
                List<String> stringList = new ArrayList<>();
                stringList.addAll(barrageList);
                barrageView.setBarrages(stringList);
            }
        }

        /**
         * Works like showBarrages, but the copied batch is added to what the view already shows
         * instead of replacing it.
         */
        public void appendBarrages(List<String> barrageList) {
            if (barrageView != null && plan != null && barrageList != null && barrageList.size() != 0) {
                barrageView.setVisibility(View.VISIBLE);
                List<String> stringList = new ArrayList<>();
                stringList.addAll(barrageList);
                barrageView.addBarrages(stringList);
            }
        }
    }

    /**
     * Audio rows show only the segment title.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public AudioViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.titleTv);
        }

        public void bind(TimerSegment segment) {
            titleView.setText(segment.getTitle() + "");
        }
    }


    class ActionViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView nameView;
        private TextView durationView;
        public ImageView rightIcon;
        private View newBadge;
        private SimplePlayerView playerView;


        public ActionViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.planImageView);
            nameView = (TextView) itemView.findViewById(R.id.planNameTv);
            durationView = (TextView) itemView.findViewById(R.id.durationTv);
            newBadge = itemView.findViewById(R.id.isNewModelTv);
            rightIcon = (ImageView) itemView.findViewById(R.id.rightIconView);
            playerView = (SimplePlayerView) itemView.findViewById(R.id.simplePlayerView);
        }

        /**
         * The position is stored as the player view's tag, so code handed the player view by the
         * click listener can tell which row it came from.
         */
        public void bind(TimerSegment segment, int position) {
            Glide.with(context).load(segment.getImgUrl()).placeholder(R.drawable.default_small_course_icon).into(coverImage);
            // Prefers the original name and falls back to the title when the original name is null
            // or empty.
            if (segment.getOriginalName() == null || segment.getOriginalName().equals("")) {
                nameView.setText(segment.getTitle() + "");
            } else {
                nameView.setText(segment.getOriginalName() + "");
            }
            // Example: 3 groups and a target of 12 give "3组 共12" followed by the unit type.
            durationView.setText(segment.getGroupCount() + "组 " + "共" + segment.getTargetCount() + segment.getUnitType());
            playerView.setTag(position);

            // Set in both branches because a recycled holder may carry the badge from another
            // segment.
            if (segment.isNewModel()) {
                newBadge.setVisibility(View.VISIBLE);
            }else{
                newBadge.setVisibility(View.GONE);
            }
        }

        public SimplePlayerView getPlayerView() {
            return playerView;
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the type that bindPlan stored with each item: -1, AUDIO_VIEW_TYPE or
        // ACTION_VIEW_TYPE.
        return items.get(position).viewType;
    }

    /**
     * 动作点击事件
     */
    public interface ActionClickListener {
        /**
         * Receives the segment plus that row's player view, root view and right icon, so the
         * caller can act on the row's views directly.
         */
        void onActionClick(TimerSegment segment, SimplePlayerView playerView, View itemView, ImageView rightIcon);

    }

    /**
     * 收藏点击事件
     */
    public interface CollectListener {
        void onCollect();
    }

    /**
     * 设置动作点击事件
     */
    public void setItemClickListener(ActionClickListener itemClickListener) {
        // Read at click time, so it can be set before or after binding.
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置收藏点击事件
     */
    public void setCollectListener(CollectListener collectListener) {
        // Read when the collect view is clicked, so it can be set at any time.
        this.collectListener = collectListener;
    }


    /**
     * 设置弹幕点击事件
     */
    public void setBarrageListener(BarrageView.BarrageListener barrageListener) {
        // Applied to the barrage view during the header bind, so set it before the header is bound
        // or it takes effect only on the next full header bind.
        this.barrageListener = barrageListener;
    }
}
