/*
 * Shows a paged list of course introductions, with an optional loading row at the end. setCourses
 * puts a new batch ahead of the courses already shown, and appendCourses adds one behind them.
 * Both first remove the loading row and then refresh firstCourseId and lastCourseId from the ends
 * of the list. showLoading and hideLoading add and remove that row, with loadingMore guarding them
 * so at most one exists. Tapping a course row reports its id to the CourseClickListener.
 */
package com.lormevio.sports.fitness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.CourseIntroduction;
import com.pelrorex.tryfits.common.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseInfoAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private CourseClickListener itemClickListener;
    public List<AdapterItem<CourseIntroduction>> items = new ArrayList<>();
    /**
     * True exactly while the last item is the loading row. hideLoading relies on this to remove
     * the right item.
     */
    public boolean loadingMore = false;
    /**
     * Ids of the first and last course rows, or null when the list is empty. setCourses and
     * appendCourses refresh them.
     */
    public String lastCourseId = null;
    public String firstCourseId = null;

    public CourseInfoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Prepends: the new batch comes first, then the courses already shown, and every row is
     * rebuilt. Example: with [A, B] shown, setCourses([X]) gives [X, A, B], a firstCourseId of X
     * and a lastCourseId of B. A null batch just rebuilds the current rows.
     */
    public void setCourses(List<CourseIntroduction> courses) {
        // Must run before copying; otherwise the loading row's null data would be copied as a
        // course and getId would be called on it as the last item.
        hideLoading();

        List<CourseIntroduction> temp = new ArrayList<>();
        if (courses != null)
            temp.addAll(courses);

        for (AdapterItem<CourseIntroduction> item : items) {
            temp.add(item.data);
        }

        items.clear();
        for (CourseIntroduction intro : temp) {
            items.add(new AdapterItem<CourseIntroduction>(intro));
        }

        if (items.size() > 0) {
            firstCourseId = items.get(0).data.getId();
            lastCourseId = items.get(items.size() - 1).data.getId();
        } else {
            firstCourseId = null;
            lastCourseId = null;
        }

        this.notifyDataSetChanged();
    }

    /**
     * Adds the batch after the current rows, so lastCourseId moves to the batch's last course.
     */
    public void appendCourses(List<CourseIntroduction> courses) {
        hideLoading();

        for (CourseIntroduction intro : courses) {
            items.add(new AdapterItem<>(intro));
        }

        if (items.size() > 0) {
            firstCourseId = items.get(0).data.getId();
            lastCourseId = items.get(items.size() - 1).data.getId();
        } else {
            firstCourseId = null;
            lastCourseId = null;
        }

        this.notifyDataSetChanged();
    }

    public void showLoading() {
        if (loadingMore) return;
        loadingMore = true;
        // The loading row has null data and view type 2, which onCreateViewHolder maps to
        // LoadMoreViewHolder.
        items.add(new AdapterItem<CourseIntroduction>(null, 2));
        notifyItemInserted(getItemCount() - 1);
    }

    public void hideLoading() {
        if (!loadingMore) return;
        loadingMore = false;
        // After the removal, the count equals the removed index. Example: with five rows, the
        // loading row is at index 4; once it is removed the count drops to 4, and position 4 is
        // reported.
        items.remove(getItemCount() - 1);
        notifyItemRemoved(getItemCount());
    }

    public String getFirstCourseId() {
        return firstCourseId;
    }

    public String getLastCourseId() {
        return lastCourseId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is a course row and type 2 is the loading row added by showLoading.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.adapter_courseinfo_main_layout, parent, false);
            return new CourseViewHolder(view);
        } else if (viewType == 2) {
            return new LoadMoreViewHolder(parent);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only course rows need binding, because the loading row carries no data.
        if (holder instanceof CourseViewHolder) {
            final CourseViewHolder courseViewHolder = (CourseViewHolder) holder;
            final CourseIntroduction introduction = items.get(position).data;
            courseViewHolder.bind(introduction);
            // The click captures this bind's introduction, so a recycled holder reports the course
            // it now shows.
            courseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onCourseClick(introduction.getId());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    class CourseViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView nameView;
        public TextView durationView;
        public TextView intensityView;
        public TextView calorieView;


        public CourseViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) findChildView(R.id.coverImageView);
            nameView = (TextView) findChildView(R.id.courseNameTv);
            durationView = (TextView) findChildView(R.id.durationTv);
            intensityView = (TextView) findChildView(R.id.intensityTv);
            calorieView = (TextView) findChildView(R.id.calorieTv);
            durationView.setTypeface(FontUtils.getNumberTypeface(context));
            intensityView.setTypeface(FontUtils.getNumberTypeface(context));
            calorieView.setTypeface(FontUtils.getNumberTypeface(context));
        }

        public void bind(CourseIntroduction introduction) {
            Glide.with(context).load(introduction.getCoverUrl())
                    .placeholder(R.drawable.default_couse_icon)
                    .into(coverImage);

            nameView.setText(introduction.getCourseName() + "");
            // The duration is converted to int and divided by 60000, so the number shown is whole
            // units rounded down.
            durationView.setText(toMinutes(introduction.getDuration().intValue()) + "");
            intensityView.setText(introduction.getIntensity() + "");
            calorieView.setText(introduction.getCalorie() + "");
        }

        public View findChildView(int id) {
            return itemView.findViewById(id);
        }

        /**
         * Integer division truncates: 150000 gives 2, and anything under 60000 gives 0.
         */
        public int toMinutes(int millis) {
            return millis / 60000;
        }
    }

    class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface CourseClickListener {
        void onCourseClick(String courseId);
    }

    public void setItemClickListener(CourseClickListener listener) {
        this.itemClickListener = listener;
    }

}
