/*
 * Binds a list of courses to list-view rows, drawing each row's name, pad icons, best and last
 * score and a lock-state icon, and deciding what a tap does. Each entry is either a CourseBean or
 * a CourseLeadBean, and each is read through its own user record. A tap on a course whose user
 * record has is_lock equal to 1 does one of two things, chosen by the returnResult flag given at
 * construction: it hands the course back to the calling activity and finishes it, or it opens the
 * course. Any other tap passes the no_pass_course string to i.a.
 */
package com.lordavia.electrodrumpad.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.commonsdk.biz.proguard.h6.i;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.activitys.CourseActivity;
import com.lordavia.electrodrumpad.engine.SoundPacketUtils;
import com.lordavia.electrodrumpad.entity.CourseBase;
import com.lordavia.electrodrumpad.entity.CourseBean;
import com.lordavia.electrodrumpad.entity.CourseLeadBean;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.UserCourse;
import com.lordavia.electrodrumpad.widget.CourseIconView;

import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends BaseAdapter {
    /**
     * Held by reference from setCourses. getCount, getView and the click handlers all read it
     * directly, so it must not be null.
     */
    private List<CourseBase> courses = new ArrayList<>();
    private Activity activity;
    /**
     * When true, a tap hands the chosen course back with setResult and closes the activity; when
     * false, it starts the course instead.
     */
    private boolean returnResult = true;
    /**
     * Supplies the pad model for the row icons and is passed along when a course is opened.
     */
    private final SoundPacketBase soundPacket;

    public CourseListAdapter(Activity activity, boolean returnResult, final SoundPacketBase soundPacket) {
        this.activity = activity;
        this.returnResult = returnResult;
        this.soundPacket = soundPacket;
    }

    /**
     * Later edits the caller makes to this same list show in the rows only after another
     * notifyDataSetChanged.
     */
    public void setCourses(List<CourseBase> courses) {
        this.courses = courses;
        CourseListAdapter.this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int i) {
        return courses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids do not stay with a course across setCourses
        // calls.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its child views are cached in a ViewHolder stored as its
        // tag; recycled rows reuse that holder. Every view must therefore be set on each call, or
        // values from a previous course would remain visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.course_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.rootView = convertView.findViewById(R.id.rootView);
            viewHolder.nameView = convertView.findViewById(R.id.course_name);
            viewHolder.iconView = convertView.findViewById(R.id.course_icon);
            viewHolder.lockView = convertView.findViewById(R.id.lock_status);
            viewHolder.lastScoreView = convertView.findViewById(R.id.last_score);
            viewHolder.bestScoreView = convertView.findViewById(R.id.best_score);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CourseBase courseBase = courses.get(position);
        viewHolder.nameView.setText(courseBase.getName());
        courseBase.getIcon_url().getUrl();

        // Only CourseBean is tested; every other entry goes to the lead branch and is cast to
        // CourseLeadBean, so the list may hold only these two types.
        if (courseBase instanceof CourseBean) {
            final CourseBean courseBean = (CourseBean) courseBase;
            viewHolder.iconView.applyCourseIcons(soundPacket.getPadModel(), courseBean.getPads_location());
            UserCourse userCourse = courseBean.getUserCourse();
            if (userCourse != null) {
                // Scores are written when a user record exists. A recycled row for a course
                // without one has its score text reset to 0.
                viewHolder.bestScoreView.setText(userCourse.getBest_score() + "");
                viewHolder.lastScoreView.setText(userCourse.getLast_score() + "");
                // With is_lock equal to 1, the complete icon appears once the best score reaches
                // unlock_score. For example, best 80 against unlock_score 90 shows the unlock
                // icon, while 90 or more shows complete. Any other is_lock value also shows the
                // unlock icon.
                if (userCourse.getIs_lock() == 1 && userCourse.getBest_score() >= courseBean.getUnlock_score()) {
                    viewHolder.lockView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_course_complete));
                } else {
                    viewHolder.lockView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_course_unlock));
                }
            } else {
                viewHolder.bestScoreView.setText("0");
                viewHolder.lastScoreView.setText("0");
                viewHolder.lockView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_course_lock));
            }
            // The handler looks the course up again by position at click time, so after setCourses
            // it acts on whatever entry now sits at that row.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CourseBase courseBase1 = courses.get(position);
                    // If the entry now at this position is no longer a CourseBean, the tap does
                    // nothing.
                    if (courseBase1 instanceof CourseBean) {
                        CourseBean courseBean1 = (CourseBean) courseBase1;
                        UserCourse userCourse = courseBean1.getUserCourse();
                        // Only is_lock equal to 1 lets the tap proceed, whatever the best score; a
                        // missing record or any other value goes to i.a with no_pass_course.
                        if (userCourse != null && userCourse.getIs_lock() == 1) {
                            if (returnResult) {
                                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_COURSE_BEAN", courseBean1));
                                activity.finish();
                            } else {
                                SoundPacketUtils.openCourseByType(activity, soundPacket, courseBean1);
                            }
                        } else {
                            i.a(activity, R.string.no_pass_course);
                        }

                    }
                }
            });
        } else {
            // Same rendering as the CourseBean branch, but the scores and lock state come from
            // getUserLeadCourse.
            final CourseLeadBean courseBean = (CourseLeadBean) courseBase;
            viewHolder.iconView.applyCourseIcons(soundPacket.getPadModel(), courseBean.getPads_location());
            com.lordavia.electrodrumpad.entity.UserCourse userLeadCourse = courseBean.getUserLeadCourse();
            if (userLeadCourse != null) {
                viewHolder.bestScoreView.setText(userLeadCourse.getBest_score() + "");
                viewHolder.lastScoreView.setText(userLeadCourse.getLast_score() + "");
                if (userLeadCourse.getIs_lock() == 1 && userLeadCourse.getBest_score() >= courseBean.getUnlock_score()) {
                    viewHolder.lockView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_course_complete));
                } else {
                    viewHolder.lockView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_course_unlock));
                }
            } else {
                viewHolder.bestScoreView.setText("0");
                viewHolder.lastScoreView.setText("0");
                viewHolder.lockView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_course_lock));
            }
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CourseBase courseBase1 = courses.get(position);
                    // The tap is ignored when the entry at this position is no longer a
                    // CourseLeadBean.
                    if (courseBase1 instanceof CourseLeadBean) {
                        CourseLeadBean courseBean1 = (CourseLeadBean) courseBase1;
                        UserCourse userLeadCourse = courseBean1.getUserLeadCourse();
                        if (userLeadCourse != null && userLeadCourse.getIs_lock() == 1) {
                            if (returnResult) {
                                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_COURSE_BEAN", courseBean1));
                                activity.finish();
                            } else {
                                // Lead courses open CourseActivity directly with request code 1,
                                // not through SoundPacketUtils.openCourseByType. The result arrives in the hosting
                                // activity's onActivityResult.
                                activity.startActivityForResult(new Intent(activity, CourseActivity.class)
                                        .putExtra("EXTRA_COURSE_BEAN", courseBean1)
                                        .putExtra("EXTRA_SOUND_PACKET", soundPacket), 1);
                            }
                        } else {
                            i.a(activity, R.string.no_pass_course);
                        }
                    }
                }
            });
        }

        return convertView;
    }


    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        LinearLayout rootView;
        TextView nameView;
        TextView lastScoreView;
        TextView bestScoreView;
        ImageView lockView;
        CourseIconView iconView;
    }
}
