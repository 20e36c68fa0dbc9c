/*
 * Builds an activity under Robolectric and gives each adapter its own RecyclerView with a vertical
 * LinearLayoutManager. It then feeds the adapters sample data and prints the visible text of every
 * row that is laid out. CourseAdaptersTest imports the static builders and show(), so changing
 * their sample values changes what those tests expect. The tall screen qualifier gives the lists
 * room to lay out more rows, and print only sees rows that are laid out.
 */
package com.lormevio.sports.fitness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.sports.fitness.adapter.CourseDetailAdapter;
import com.lormevio.sports.fitness.adapter.CourseInfoAdapter;
import com.pelrorex.tryfits.common.data.ResponseDatas.CourseIntroduction;
import com.pelrorex.tryfits.common.data.ResponseDatas.Lesson;
import com.pelrorex.tryfits.common.data.ResponseDatas.LessonArticle;
import com.pelrorex.tryfits.common.data.ResponseDatas.Plan;
import com.pelrorex.tryfits.common.data.ResponseDatas.PlanPositions;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs both course adapters in a RecyclerView of an activity, as the course screens do, and prints
 * each row's texts. Run with: mvn -B test -Dtest=CourseAdaptersExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CourseAdaptersExample {

    @Test
    public void showCourseScreens() {
        // setup() runs the activity through create, start and resume, so it can host views.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CourseInfoAdapter courseAdapter = new CourseInfoAdapter(activity);
        // The adapter is attached before it has data, so every later change reaches the list
        // through the adapter's notifications.
        RecyclerView list = show(activity, courseAdapter);
        courseAdapter.setCourses(Arrays.asList(course("c1", "Morning stretch", 600000L), course("c2", "Core burn", 1500000L)));
        // Adds the footer row after the two courses; CourseAdaptersTest expects view type 2 for
        // it.
        courseAdapter.showLoading();
        print("Course list, first page with the loading footer", list);
        // CourseAdaptersTest expects appending to drop the footer, so this print should show three
        // course rows and no spinner.
        courseAdapter.appendCourses(Arrays.asList(course("c3", "Evening yoga", 1800000L)));
        print("Course list, second page appended", list);

        CourseDetailAdapter detailAdapter = new CourseDetailAdapter(activity);
        // show() replaces the activity's content view, so the course list is detached and only the
        // detail list is on screen.
        RecyclerView detail = show(activity, detailAdapter);
        detailAdapter.bindPlan(plan(), lesson());
        // Arrays.asList is fixed-size; the copy is a growable ArrayList, the same kind the tests
        // pass.
        detailAdapter.updateBarrages(new ArrayList<>(Arrays.asList("Great class!", "So tired")));
        print("Course detail", detail);
    }

    static RecyclerView show(Activity activity, RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        return recyclerView;
    }

    static void print(String title, RecyclerView recyclerView) {
        // Runs the work queued on the main looper first, so pending layout and posted tasks finish
        // before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + title);
        // Only attached children are visited, in on-screen order; rows not laid out are missing
        // from the output.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(recyclerView.getChildAt(i), texts);
            System.out.println("row " + i + ": " + texts);
        }
    }

    static void collectTexts(View view, List<String> texts) {
        // Invisible and gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Any TextView subclass, such as a Button, is collected too.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Every sample course has intensity K2 and calorie 120, which CourseAdaptersTest checks;
     * coverUrl is left null.
     */
    static CourseIntroduction course(String id, String name, Long duration) {
        CourseIntroduction course = new CourseIntroduction();
        course.id = id;
        course.courseName = name;
        course.duration = duration;
        course.intensity = "K2";
        course.calorie = "120";
        return course;
    }

    /**
     * targetCount is always 12 with the unit "次", and imgUrl stays null.
     */
    static TimerSegment segment(int type, boolean show, String title, String originalName, int groups) {
        TimerSegment segment = new TimerSegment();
        segment.type = type;
        segment.show = show;
        segment.title = title;
        segment.originalName = originalName;
        segment.groupCount = groups;
        segment.targetCount = 12;
        segment.unitType = "次";
        return segment;
    }

    static Plan plan() {
        Plan plan = new Plan();
        plan.name = "Full body";
        plan.description = "Twenty minutes for the whole body";
        // 754000 ms is 12 min 34 s, which the header is expected to show as "12:34".
        plan.duration = 754000L;
        plan.intensity = "K3";
        plan.calorie = "180";
        plan.equipment = "Mat";
        // Five segments: a shown audio, a hidden audio, a train with its own originalName, a
        // type-2 segment that matches no SegmentType, and a train with an empty originalName. The
        // tests expect rows only for the first, third and fifth. The action count of 7 is 3 + 4,
        // the groups of the two train segments.
        plan.filterContents = Arrays.asList(segment(0, true, "Warm up now", null, 0), segment(0, false, "Hidden tip", null, 0),
                segment(1, true, "Squat", "Deep squat", 3), segment(2, true, "Rest", null, 5), segment(1, true, "Plank", "", 4));
        plan.positions = Arrays.asList(part("Legs", 60), part("Core", 40));
        return plan;
    }

    static PlanPositions part(String name, int percent) {
        PlanPositions part = new PlanPositions();
        part.name = name;
        part.percent = percent;
        return part;
    }

    /**
     * Only the article is set: type stays 0, vipLessonUri stays null, and the article has no
     * coverUrl.
     */
    static Lesson lesson() {
        Lesson lesson = new Lesson();
        lesson.lessonArticle = new LessonArticle();
        lesson.lessonArticle.title = "How to squat";
        lesson.lessonArticle.url = "https://example.com/squat";
        return lesson;
    }
}
