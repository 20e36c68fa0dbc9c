/*
 * Checks both course adapters through a real RecyclerView in a Robolectric activity, reading rows
 * back by view id after running the main looper. The sample data and show() come from
 * CourseAdaptersExample, so the expected texts depend on its builders. The calls list records what
 * each listener receives, in order. JUnit creates a new instance for each test, so the activity
 * and calls start fresh every time.
 */
package com.lormevio.sports.fitness;

import static com.lormevio.sports.fitness.CourseAdaptersExample.course;
import static com.lormevio.sports.fitness.CourseAdaptersExample.lesson;
import static com.lormevio.sports.fitness.CourseAdaptersExample.part;
import static com.lormevio.sports.fitness.CourseAdaptersExample.plan;
import static com.lormevio.sports.fitness.CourseAdaptersExample.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormevio.sports.fitness.activity.VipAppActivity;
import com.lormevio.sports.fitness.adapter.CourseDetailAdapter;
import com.lormevio.sports.fitness.adapter.CourseInfoAdapter;
import com.lormevio.sports.fitness.widget.BarrageView;
import com.lormevio.sports.fitness.widget.PartProgressView;
import com.pelrorex.tryfits.common.data.ResponseDatas.Lesson;
import com.pelrorex.tryfits.common.data.ResponseDatas.Plan;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;
import com.pelrorex.tryfits.common.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CourseAdaptersTest {
    /**
     * show() sets each list as this activity's content view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Tests compare the whole list, so an extra or missing listener call fails them.
     */
    private final List<Object> calls = new ArrayList<>();

    private static View row(RecyclerView list, int position) {
        // Layout after a data change runs on the main looper. Without idling first,
        // findViewHolderForAdapterPosition can return null or a stale holder.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /**
     * Reads the barrage texts in child order, the order in which BarrageView adds them.
     */
    private static List<String> barrages(View header) {
        ViewGroup barrageView = header.findViewById(R.id.mbarrageView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < barrageView.getChildCount(); i++) texts.add(((TextView) barrageView.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    public void courseListPutsNewCoursesFirstAndFollowsBothEnds() {
        CourseInfoAdapter adapter = new CourseInfoAdapter(activity);
        RecyclerView list = show(activity, adapter);
        // Later pages are expected to go in front and a null page to change nothing, so the order
        // becomes c, a, b: 3 items, with c first and b last.
        adapter.setCourses(Arrays.asList(course("a", "Stretch", 150000L), course("b", "Run", 600000L)));
        adapter.setCourses(Collections.singletonList(course("c", "Yoga", 59000L)));
        adapter.setCourses(null);

        assertEquals(3, adapter.getItemCount());
        assertEquals("c", adapter.getFirstCourseId());
        assertEquals("b", adapter.getLastCourseId());
        View row = row(list, 1);
        assertEquals("Stretch", text(row, R.id.courseNameTv));
        // Durations show in whole minutes, rounded down: 150000 ms is 2.5 min, shown as "2", and
        // Yoga's 59000 ms shows as "0".
        assertEquals("2", text(row, R.id.durationTv));
        assertEquals("K2", text(row, R.id.intensityTv));
        assertEquals("120", text(row, R.id.calorieTv));
        assertEquals("0", text(row(list, 0), R.id.durationTv));
        // With no coverUrl set, the test only requires that the image view holds some drawable.
        assertNotNull(((ImageView) row.findViewById(R.id.coverImageView)).getDrawable());
    }

    @Test
    public void loadingFooterIsAddedOnceAtTheEndAndTakenAway() {
        CourseInfoAdapter adapter = new CourseInfoAdapter(activity);
        RecyclerView list = show(activity, adapter);
        adapter.setCourses(Collections.singletonList(course("a", "Stretch", 60000L)));
        adapter.showLoading();
        // A second showLoading is expected to add nothing, leaving one course plus one footer.
        adapter.showLoading();

        assertEquals(2, adapter.getItemCount());
        // View type 2 marks the footer; course rows use 1, the default of AdapterItem's
        // one-argument constructor.
        assertEquals(2, adapter.getItemViewType(1));
        // The footer's itemView is LoadMoreViewHolder's bare ProgressBar.
        assertTrue(row(list, 1) instanceof ProgressBar);

        // Appending is expected to drop the footer: one course plus the footer becomes two
        // courses, not three rows.
        adapter.appendCourses(Collections.singletonList(course("b", "Run", 60000L)));
        assertEquals(2, adapter.getItemCount());
        assertEquals("Run", text(row(list, 1), R.id.courseNameTv));
        assertEquals("b", adapter.getLastCourseId());

        // showLoading followed by hideLoading leaves only course rows.
        adapter.showLoading();
        adapter.hideLoading();
        assertEquals(2, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(1));
    }

    @Test
    public void courseRowClickHandsItsCourseId() {
        CourseInfoAdapter adapter = new CourseInfoAdapter(activity);
        RecyclerView list = show(activity, adapter);
        adapter.setItemClickListener(new CourseInfoAdapter.CourseClickListener() {
            @Override
            public void onCourseClick(String courseId) {
                calls.add(courseId);
            }
        });
        adapter.setCourses(Arrays.asList(course("a", "Stretch", 60000L), course("b", "Run", 60000L)));

        // Clicking row 1 should pass that row's course id, "b", not its position.
        row(list, 1).performClick();

        assertEquals(Collections.singletonList("b"), calls);
    }

    @Test
    public void planShowsHeaderThenShownAudioThenTrainSegments() {
        CourseDetailAdapter adapter = new CourseDetailAdapter(activity);
        RecyclerView list = show(activity, adapter);
        Plan plan = plan();
        // Only Squat is marked new, so Plank serves as the case where isNewModelTv stays hidden.
        plan.filterContents.get(2).newModel = true;
        adapter.bindPlan(plan, lesson());

        // The header plus three segment rows; the hidden audio tip and the type-2 segment get no
        // row.
        assertEquals(4, adapter.getItemCount());
        View header = row(list, 0);
        assertEquals("Full body", text(header, R.id.nameTv));
        assertEquals("Twenty minutes for the whole body", text(header, R.id.descriptionTv));
        assertEquals("12:34", text(header, R.id.durationTv));
        assertEquals("K3", text(header, R.id.intensityTv));
        assertEquals("180", text(header, R.id.calorieTv));
        assertEquals("Mat", text(header, R.id.train_equipment));
        // 7 is the train segments' groups, 3 + 4; the type-2 segment's 5 groups don't count.
        assertEquals("7组动作", text(header, R.id.actionNumTv));
        assertEquals("Warm up now", text(row(list, 1), R.id.titleTv));
        View squat = row(list, 2);
        // Train rows use originalName when it has text and fall back to title when it is empty, as
        // the Plank row shows.
        assertEquals("Deep squat", text(squat, R.id.planNameTv));
        // 3 groups of 12 each, in the segment's unit.
        assertEquals("3组 共12次", text(squat, R.id.durationTv));
        assertEquals(View.VISIBLE, visibility(squat, R.id.isNewModelTv));
        View plank = row(list, 3);
        assertEquals("Plank", text(plank, R.id.planNameTv));
        assertEquals(View.GONE, visibility(plank, R.id.isNewModelTv));
    }

    @Test
    public void headerShowsAtMostTwoBodyParts() {
        CourseDetailAdapter adapter = new CourseDetailAdapter(activity);
        RecyclerView list = show(activity, adapter);
        Plan plan = plan();
        // Three parts, to check that the third is dropped and the first two fill the a and b slots
        // in order.
        plan.positions = Arrays.asList(part("Legs", 60), part("Core", 30), part("Arms", 10));
        adapter.bindPlan(plan, null);
        View header = row(list, 0);
        assertEquals("Legs", text(header, R.id.aPartTv));
        assertEquals(60, ((PartProgressView) header.findViewById(R.id.aPartProView)).getProgress());
        assertEquals("Core", text(header, R.id.bPartTv));
        assertEquals(30, ((PartProgressView) header.findViewById(R.id.bPartProView)).getProgress());

        // With a single part, the group stays visible but the second label and bar are gone.
        plan.positions = Collections.singletonList(part("Legs", 100));
        adapter.bindPlan(plan, null);
        header = row(list, 0);
        assertEquals(View.VISIBLE, visibility(header, R.id.partViewGroup));
        assertEquals(View.GONE, visibility(header, R.id.bPartTv));
        assertEquals(View.GONE, visibility(header, R.id.bPartProView));

        // Null positions hide the whole part group.
        plan.positions = null;
        adapter.bindPlan(plan, null);
        assertEquals(View.GONE, visibility(row(list, 0), R.id.partViewGroup));
    }

    @Test
    public void collectClickReachesListenerAndHidingShowsTheDownloadedLabel() {
        CourseDetailAdapter adapter = new CourseDetailAdapter(activity);
        RecyclerView list = show(activity, adapter);
        adapter.setCollectListener(new CourseDetailAdapter.CollectListener() {
            @Override
            public void onCollect() {
                calls.add("collect");
            }
        });
        Plan plan = plan();
        // With download true, whether the downloaded label shows depends only on hideCollectView
        // and showCollectView.
        plan.download = true;
        adapter.bindPlan(plan, null);
        View header = row(list, 0);
        header.findViewById(R.id.collectPlanView).performClick();
        // Clicking only notifies the listener; the downloaded label stays hidden until
        // hideCollectView swaps the two.
        assertEquals(Collections.singletonList("collect"), calls);
        assertEquals(View.GONE, visibility(header, R.id.downloadPlanTv));

        // The header is fetched again after each change, since the adapter may rebind it into a
        // different view.
        adapter.hideCollectView();
        header = row(list, 0);
        assertEquals(View.GONE, visibility(header, R.id.collectPlanView));
        assertEquals(View.VISIBLE, visibility(header, R.id.downloadPlanTv));

        adapter.showCollectView();
        header = row(list, 0);
        assertEquals(View.VISIBLE, visibility(header, R.id.collectPlanView));
        assertEquals(View.GONE, visibility(header, R.id.downloadPlanTv));
    }

    @Test
    public void barragesAreReplacedAppendedScrolledAndClicked() {
        CourseDetailAdapter adapter = new CourseDetailAdapter(activity);
        RecyclerView list = show(activity, adapter);
        adapter.setBarrageListener(new BarrageView.BarrageListener() {
            @Override
            public void onBarrageClick(String barrage) {
                calls.add(barrage);
            }
        });
        adapter.bindPlan(plan(), null);
        // The first call starts the BarrageView scroll loop; both strings are expected in the
        // order given.
        adapter.updateBarrages(new ArrayList<>(Arrays.asList("first barrage that is rather long", "second barrage that is rather long")));
        assertEquals(Arrays.asList("first barrage that is rather long", "second barrage that is rather long"), barrages(row(list, 0)));

        // Forty repeats make this barrage much wider than the 360dp screen, so the scroll range is
        // above 0. With a range of 0, every tick would reset scrollX to 0 and the check below
        // would fail.
        String wide = "third" + " barrage".repeat(40);
        // Each append is expected to go after the existing barrages, in call order, giving four in
        // total.
        adapter.appendBarrages(new ArrayList<>(Collections.singletonList("queued")));
        adapter.appendBarrages(new ArrayList<>(Collections.singletonList(wide)));
        View header = row(list, 0);
        assertEquals(4, barrages(header).size());
        assertEquals("queued", barrages(header).get(2));
        assertEquals(wide, barrages(header).get(3));

        // One second covers about twenty of the 50 ms scroll ticks, 2 px each; the test only needs
        // scrollX above 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((HorizontalScrollView) header.findViewById(R.id.mHScrollView)).getScrollX() > 0);

        // Replacing the barrages after hiding the collect view checks that updateBarrages keeps it
        // hidden and drops all four old barrages.
        adapter.hideCollectView();
        adapter.updateBarrages(new ArrayList<>(Collections.singletonList("only")));
        header = row(list, 0);
        assertEquals(View.GONE, visibility(header, R.id.collectPlanView));
        assertEquals(Collections.singletonList("only"), barrages(header));
        ((ViewGroup) header.findViewById(R.id.mbarrageView)).getChildAt(0).performClick();
        // The click reports the barrage's text to the listener that was set before any barrages
        // existed.
        assertEquals(Collections.singletonList("only"), calls);
    }

    @Test
    public void actionClickHandsSegmentPlayerRowAndIcon() {
        CourseDetailAdapter adapter = new CourseDetailAdapter(activity);
        RecyclerView list = show(activity, adapter);
        adapter.setItemClickListener(new CourseDetailAdapter.ActionClickListener() {
            @Override
            public void onActionClick(TimerSegment segment, SimplePlayerView playerView, View itemView, ImageView rightIcon) {
                // All four arguments are recorded so they can be compared with the expected
                // objects.
                calls.addAll(Arrays.asList(segment, playerView, itemView, rightIcon));
            }
        });
        Plan plan = plan();
        adapter.bindPlan(plan, null);

        // Row 3 holds Plank, index 4 of filterContents, because two segments before it have no
        // row.
        View plank = row(list, 3);
        plank.performClick();

        // TimerSegment and the views don't override equals, so this requires the plan's own
        // segment object and the row's own views.
        assertEquals(Arrays.asList(plan.filterContents.get(4), plank.findViewById(R.id.simplePlayerView), plank,
                plank.findViewById(R.id.rightIconView)), calls);
    }

    @Test
    public void articleBlockShowsOnlyWithAnArticleAndOpensItsUrl() {
        CourseDetailAdapter adapter = new CourseDetailAdapter(activity);
        RecyclerView list = show(activity, adapter);
        adapter.bindPlan(plan(), lesson());
        View header = row(list, 0);
        assertEquals("How to squat", text(header, R.id.titleTv));
        assertNotNull(((ImageView) header.findViewById(R.id.articleCoverImage)).getDrawable());

        // Clicking the article block should start an ACTION_VIEW intent carrying the article's
        // url.
        header.findViewById(R.id.articleViewGroup).performClick();
        // Robolectric records started activities instead of launching them, and this call consumes
        // one.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/squat", opened.getDataString());

        // A Lesson without an article hides the whole block.
        adapter.bindPlan(plan(), new Lesson());
        assertEquals(View.GONE, visibility(row(list, 0), R.id.articleViewGroup));
    }

    @Test
    public void vipIconOpensTheVipLessonOrTheVipScreenOrStaysHidden() {
        CourseDetailAdapter adapter = new CourseDetailAdapter(activity);
        RecyclerView list = show(activity, adapter);
        Lesson lesson = new Lesson();
        lesson.vipLessonUri = "https://example.com/vip/lesson";
        adapter.bindPlan(plan(), lesson);
        // The icon is looked up again after each bind, since the header may be rebound into a new
        // view.
        ImageView icon = row(list, 0).findViewById(R.id.vipCourseIV);
        // getCreatedFromResId tells which resource built the drawable, which is how the two icons
        // are told apart.
        assertEquals(R.drawable.get_vip_course_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        assertEquals("https://example.com/vip/lesson", shadowOf(activity).getNextStartedActivity().getDataString());

        // With no vipLessonUri and no preference flag, the icon changes and opens VipAppActivity
        // instead.
        adapter.bindPlan(plan(), new Lesson());
        icon = row(list, 0).findViewById(R.id.vipCourseIV);
        assertEquals(R.drawable.course_open_vip_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        assertEquals(VipAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // apply() updates the in-memory preferences at once, so the next bind already sees the
        // flag and the icon is expected to be hidden.
        PrefsHelper.getInstance(activity).getSharedPreferences().edit().putBoolean("USER_APP_VIP_KEY", true).apply();
        adapter.bindPlan(plan(), new Lesson());
        assertEquals(View.GONE, visibility(row(list, 0), R.id.vipCourseIV));

        // The flag is cleared again, so only lesson type 1 can be what hides the icon in this last
        // case.
        lesson = new Lesson();
        lesson.type = 1;
        PrefsHelper.getInstance(activity).getSharedPreferences().edit().clear().apply();
        adapter.bindPlan(plan(), lesson);
        assertEquals(View.GONE, visibility(row(list, 0), R.id.vipCourseIV));
    }
}
