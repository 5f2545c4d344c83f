/*
 * Shows the courses of one sound packet in a grid, with a completed/total counter, and lets the
 * user skip the course track for that packet. onCreate reads the packet and the music flag from
 * the Intent. It works out free mode from a stored skip record or from no music being chosen, then
 * builds the views. initViews attaches the adapter, loads courses and registers a
 * PracticeCompleteReceiver that reloads them. onDestroy unregisters the receiver and disposes the
 * shared CompositeDisposable. Each branch splits on whether the packet is a SoundPacketBean; any
 * other packet is cast to SoundPacketLeadBean.
 */
package com.lordavia.electrodrumpad.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.adapter.CourseListAdapter;
import com.lordavia.electrodrumpad.billing.PracticeCompleteReceiver;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.entity.CourseBase;
import com.lordavia.electrodrumpad.entity.CourseBean;
import com.lordavia.electrodrumpad.entity.CourseLeadBean;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.electrodrumpad.entity.UserSkipSoundBean;
import com.lordavia.electrodrumpad.entity.http.ResponseResult;
import com.lordavia.electrodrumpad.service.UserRepository;
import com.lordavia.electrodrumpad.utils.LocalBroadcasts;
import com.lordavia.minionscore.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class CourseListActivity extends BaseActivity {
    public static final String SOUND_PACKET_EXTRA = "EXTRA_SOUND_PACKET_BEAN";
    public static final String MUSIC_SELECT_EXTRA = "EXTRA_MUSIC_IS_SELECT";
    /**
     * Request code for course screens started from here; a RESULT_OK reply carrying
     * FREE_MODE_EXTRA=true also closes this list.
     */
    public static final int COURSE_REQUEST_CODE = 1;
    public static String FREE_MODE_EXTRA = "EXTRA_ISENTER_FREE_MODE";
    private GridView gridView;
    private CourseListAdapter courseAdapter;
    private TextView progressText;
    private TextView skipCourseView;
    private PracticeCompleteReceiver practiceReceiver;
    private boolean isSelectMusic = true;  //是否选择了音乐（否-自由模式）
    private SoundPacketBase soundPacket;    //课程所属的鼓组
    private boolean isFreeMode = false;   //是否进入自由模式
    /**
     * Collects every course-load subscription so onDestroy can cancel pending requests; it can
     * hold several because each practice-complete broadcast starts another load.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three conditions must hold to close the list; any other result only reaches the
        // superclass.
        if (requestCode == COURSE_REQUEST_CODE
                && resultCode == RESULT_OK
                && data.getBooleanExtra(FREE_MODE_EXTRA, false)) {
            finish();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        // Defaults to true, so a missing extra means music was chosen and courses are shown.
        isSelectMusic = getIntent().getBooleanExtra(MUSIC_SELECT_EXTRA, true);
        soundPacket = (SoundPacketBase) getIntent().getSerializableExtra(SOUND_PACKET_EXTRA);
        if (soundPacket != null) {
            if (soundPacket instanceof SoundPacketBean) {
                //获取是否跳过课程
                UserSkipSoundBean userSkipSoundBean = SoundPacketDao.getInstance().querySkipSound(((SoundPacketBean) soundPacket).getRemote_id());
                // Free mode only when a stored record exists and is marked skipped; with no record
                // the course list stays active.
                isFreeMode = (userSkipSoundBean != null && userSkipSoundBean.isSkip());
            } else {
                SoundPacketLeadBean packetBean = (SoundPacketLeadBean) soundPacket;
                UserSkipSoundBean userSkipSoundBean = SoundPacketDao.getInstance().queryLeadSkipSound(packetBean.getUuid());
                isFreeMode = (userSkipSoundBean != null && userSkipSoundBean.isSkip());
            }

        }
        // Choosing no music forces free mode whatever the skip record says, which hides the skip
        // button in initViews.
        if (!isSelectMusic) {
            isFreeMode = true;
        }
        // Must run after isFreeMode is settled, because it hides the skip view from it, and before
        // the listeners below, because it assigns skipCourseView.
        initViews();
        if (soundPacket instanceof SoundPacketBean) {
            final SoundPacketBean packetBean = (SoundPacketBean) soundPacket;
            skipCourseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the skip by remote id, broadcasts a refresh so other packet lists
                    // reload, and returns SKIP_COURSE=true to the caller before closing.
                    SoundPacketDao.getInstance().updateSkipSound(packetBean.getRemote_id());
                    //刷新鼓组数据
                    LocalBroadcasts.sendRefreshLevelSoundpacks();
                    setResult(RESULT_OK, new Intent().putExtra("SKIP_COURSE", true));
                    finish();
                }
            });
        } else {
            final SoundPacketLeadBean packetBean = (SoundPacketLeadBean) soundPacket;
            skipCourseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the SoundPacketBean branch, but the skip is keyed by uuid.
                    SoundPacketDao.getInstance().updateLeadSkipSound(packetBean.getUuid());
                    //刷新鼓组数据
                    LocalBroadcasts.sendRefreshLevelSoundpacks();
                    setResult(RESULT_OK, new Intent().putExtra("SKIP_COURSE", true));
                    finish();
                }
            });
        }


        //广告预留
        loadBannerAd((ViewGroup) findViewById(R.id.lvAds));

    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseListActivity.this.finish();
            }
        });
        progressText = (TextView) findViewById(R.id.progress_text);
        skipCourseView = (TextView) findViewById(R.id.skip_course);
        // The skip button is hidden once courses are already skipped or no music is selected,
        // since there is nothing to skip.
        if (isFreeMode) {
            skipCourseView.setVisibility(View.GONE);
        }
        courseAdapter = new CourseListAdapter(this, isSelectMusic, soundPacket);
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(courseAdapter);


        // The first load runs here; the receiver registered below re-runs it after each completed
        // practice so the progress count stays current.
        loadCourses();

        practiceReceiver = new PracticeCompleteReceiver();
        practiceReceiver.setListener(new PracticeCompleteReceiver.Listener() {
            @Override
            public void onPracticeComplete() {
                loadCourses();
            }
        });
        LocalBroadcasts.registerPracticeComplete(practiceReceiver);

        ((TextView) findViewById(R.id.music_name)).setText(soundPacket.getPacket_name());
    }

    /**
     * Fetches the packet's courses (by remote id or by uuid), counts those whose best score
     * reaches the unlock score, and shows the count over the total. It also passes the list to the
     * adapter as CourseBase items.
     */
    private void loadCourses() {
        if (soundPacket instanceof SoundPacketBean) {
            SoundPacketBean packetBean = (SoundPacketBean) soundPacket;

            UserRepository.getInstance().getCourses(packetBean.getRemote_id())
                    .subscribe(new Observer<ResponseResult<List<CourseBean>>>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                            Logger.debug("courseListActivity loadData onSubscribe.");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failures are only logged; the grid and progress text keep their
                            // previous state.
                            Logger.warn("courseListActivity loadData error.", e);
                        }

                        @Override
                        public void onComplete() {
                            Logger.debug("courseListActivity loadData onComplete.");
                        }

                        @Override
                        public void onNext(ResponseResult<List<CourseBean>> listResponseResult) {
                            Logger.debug("courseListActivity loadData onNext.");

                            List<CourseBean> courses = listResponseResult.getData();
                            List<CourseBase> cs = new ArrayList<>();
                            // A null or empty list hides the grid and shows the no_course
                            // placeholder; the progress text is left unchanged.
                            if (null == courses || courses.isEmpty()) {
                                gridView.setVisibility(View.GONE);
                                CourseListActivity.this.findViewById(R.id.no_course).setVisibility(View.VISIBLE);
                            } else {
                                int user_score = 0;
                                for (CourseBean course : courses) {
                                    // A course counts as passed only if the user has a record and
                                    // best_score >= unlock_score. For example, best scores 80, 50
                                    // and no record against unlock score 60 give 1, shown as "1/3"
                                    // with the 1 in color.
                                    if (course.getUserCourse() != null && course.getUserCourse().getBest_score() >= course.getUnlock_score()) {
                                        ++user_score;
                                    }
                                    cs.add(course);
                                }
                                CourseBean lastCourse = courses.get(courses.size() - 1);

                                progressText.setText(Html.fromHtml("<font color=\"#FFBE32\">" + user_score + "</font>/" + courses.size()));
                                //更新逻辑
                                courseAdapter.setCourses(cs);
                                gridView.setVisibility(View.VISIBLE);
                                CourseListActivity.this.findViewById(R.id.no_course).setVisibility(View.GONE);
                            }
                        }
                    });

        } else {
            // Lead packets follow the same steps as above, using lead courses and
            // getUserLeadCourse for the score check.
            SoundPacketLeadBean packetBean = (SoundPacketLeadBean) soundPacket;

            UserRepository.getInstance().loadLeadCourses(packetBean.getUuid())
                    .subscribe(new Observer<ResponseResult<List<CourseLeadBean>>>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                            Logger.debug("courseListActivity loadData onSubscribe.");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.warn("courseListActivity loadData error.", e);

                        }

                        @Override
                        public void onComplete() {
                            Logger.debug("courseListActivity loadData onComplete.");
                        }

                        @Override
                        public void onNext(ResponseResult<List<CourseLeadBean>> listResponseResult) {
                            Logger.debug("courseListActivity loadData onNext.");
                            List<CourseLeadBean> courses = listResponseResult.getData();
                            List<CourseBase> cs = new ArrayList<>();
                            if (null == courses || courses.isEmpty()) {
                                gridView.setVisibility(View.GONE);
                                CourseListActivity.this.findViewById(R.id.no_course).setVisibility(View.VISIBLE);
                            } else {
                                int user_score = 0;
                                for (CourseLeadBean course : courses) {
                                    if (course.getUserLeadCourse() != null && course.getUserLeadCourse().getBest_score() >= course.getUnlock_score()) {
                                        ++user_score;
                                    }
                                    cs.add(course);
                                }
                                progressText.setText(Html.fromHtml("<font color=\"#FFBE32\">" + user_score + "</font>/" + courses.size()));
                                //更新逻辑
                                courseAdapter.setCourses(cs);
                                gridView.setVisibility(View.VISIBLE);
                                CourseListActivity.this.findViewById(R.id.no_course).setVisibility(View.GONE);
                            }
                        }
                    });
        }

    }


    @Override
    protected void onDestroy() {
        // Unregistering first stops a late broadcast from starting a new load after the
        // subscriptions are disposed.
        LocalBroadcasts.unregister(practiceReceiver);
        disposables.dispose();
        super.onDestroy();
    }
}
