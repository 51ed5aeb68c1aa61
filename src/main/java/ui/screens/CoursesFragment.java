/*
 * Shows a four-state switch above a grid of course cards. Each switch position swaps in a new
 * CourseAdapter holding a fixed array of Course entries and logs an analytics event for the chosen
 * state; tapping a card's thumbnail logs that course's own event name and opens its url with
 * ACTION_VIEW. The adapter field is shared between the switch listener and the initial setup, and
 * the FirebaseAnalytics instance is handed to every adapter so card taps can log.
 */
package ui.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.davidmiguel.multistateswitch.MultiStateSwitch;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtera.controller.R;

import java.util.ArrayList;
import java.util.List;

public class CoursesFragment extends Fragment {

    private MultiStateSwitch stateSwitch;
    private CourseAdapter adapter;
    private FirebaseAnalytics analytics;

    public static Fragment newInstance() {
        return new CoursesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_courses, container, false);
        analytics= FirebaseAnalytics.getInstance(getActivity());
        // selectState(0) runs here before any states exist and again after the listener is
        // attached further down.
        stateSwitch = root.findViewById(R.id.state_switch);
        stateSwitch.selectState(0);
        List<String> list=new ArrayList<>();
        list.add("Courses");
        list.add("Build & Fly");
        list.add("Projects");
        list.add("TroubleShoot");
        // The order of these labels fixes the switch positions the listener handles: 0 Courses, 1
        // Build & Fly, 2 Projects, 3 TroubleShoot.
        stateSwitch.addStatesFromStrings(list);
        RecyclerView recyclerView = root.findViewById(R.id.course_view);
        recyclerView.setHasFixedSize(false);
        // This horizontal linear manager is replaced by the two-column grid set at the end of this
        // method, so the grid is what the list finally uses.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.HORIZONTAL,false));


        // Builds a fresh adapter per state change rather than mutating one list, so each state's
        // items are independent arrays.
        stateSwitch.addStateListener((pos, value) -> {
            Bundle bundle = new Bundle();
            // Clearing the field first means the default branch leaves it null, so the check below
            // skips setAdapter and the list keeps whatever it showed before.
            adapter = null;
            switch(pos) {
                case 0:
                    adapter = new CourseAdapter(new Course[]{
                            new Course(R.drawable.drone_technology_beginners,
                                    "Drone Technology for Beginners (BUY)", "https://courses.example/courses/beginners?affCode=AFFILIATE_CODE","drone_tech_beginners_tutorial_opened"),
                    },analytics);

                    bundle.putString("state", "Courses");
                    analytics.logEvent("multiSwitch_Courses", bundle);
                    break;
                case 1:
                    adapter = new CourseAdapter(new Course[]{
                        new Course(R.drawable.pluto_build_fly, "Pluto Build & Fly Instructions", "https://www.youtube.com/watch?v=TUDSHOEs48U&list=PLmchdkS6advEBLLz0ygo83trlnUhX-o-N","pluto_build_Assembly_tutorial_opened"),
                        new Course(R.drawable.guru_build_fly, "Guru Build & Fly Instructions", "https://www.youtube.com/watch?v=nLDlnE9yni4&list=PLmchdkS6advGMxhQAnQywbJirf6Es4HPk","Guru_build_Assembly_tutorial_opened")
                    },analytics);

                    bundle.putString("state", "Build & Fly");
                    analytics.logEvent("multiSwitch_CoursesBuildAndFly", bundle);
                    break;
                case 2:
                    adapter = new CourseAdapter(new Course[]{
                        new Course(R.drawable.projects_plutoblocks, "Plutoblocks Programming", "https://www.youtube.com/watch?v=qD6Ij2550eI&list=PLmchdkS6advGzzpvoXwljozqwHc6NVrsi","plutoblocks_programming_tutorial_opened"),
                        new Course(R.drawable.projects_cygnus, "Cygnus Programming", "https://www.youtube.com/watch?v=Mnh_sZ0vDKs&list=PLmchdkS6advE6xuVQ1M2bqkUMmfwAoqUJ","cygnus_programming_tutorial_opened"),

                    },analytics);
                    bundle.putString("state","Projects");
                    analytics.logEvent("multiSwitch_CoursesProjects", bundle);
                    break;
                case 3:
                    adapter = new CourseAdapter(new Course[]{
                            new Course(R.drawable.troubleshoot_common_issues, "Troubleshoot Common Issues", "https://www.youtube.com/watch?v=4blwAZafUMY&list=PLmchdkS6advE9Nhx1ywKoKu5sMfHBX-4F","troubleshoot_issues_tutorial_opened"),
                            new Course(R.drawable.how_to_get_drone_password, "How to get Drone's Password", "https://youtu.be/fKQS5FEyuY4?si=HTA3zIo6XbP7vFZM","drone_password_tutorial_opened")
                    },analytics);
                    bundle.putString("state", "TroubleShoot");
                    analytics.logEvent("multiSwitch_TroubleShoot", bundle);
                    break;
                // Reached only for a position outside 0 to 3; it logs a generic event with the
                // state Unknown and changes no items.
                default:
                    bundle.putString("state", "Unknown");
                    analytics.logEvent("multi_state_switch_action", bundle);
                    break;
            }
            if(adapter!=null) {
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });

        stateSwitch.selectState(0);
        // Mirrors case 0 directly so the Courses item is shown on first display whether or not
        // selectState fires the listener.
        adapter = new CourseAdapter(new Course[]{
                new Course(R.drawable.drone_technology_beginners,
                        "Drone Technology for Beginners (BUY)", "https://courses.example/courses/beginners?affCode=AFFILIATE_CODE","drone_tech_beginners_tutorial_opened"),
        },analytics);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        //setting GridLayout
       GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),2);

        // Every position spans one of the two columns, so cards pair up per row: the two Build &
        // Fly items share a row, while the single Courses item fills only one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1 ;
            }
        });
        recyclerView.setLayoutManager(layoutManager);


        return root;
    }
    /**
     * Binds an array of Course entries to card views, using a single view type for all rows.
     */
    public static class CourseAdapter extends RecyclerView.Adapter {

        private static final int TYPE_CARD = 1;


        Course[] courses;
        FirebaseAnalytics analytics; // Firebase Analytics instance

        CourseAdapter(Course[] courses, FirebaseAnalytics analytics) {
            this.courses = courses;
            this.analytics = analytics; // Initialize FirebaseAnalytics
        }

        @Override
        public int getItemCount() {
            return courses.length;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_CARD;


        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof CourseViewHolder) {
                // position is always below courses.length because getItemCount reports that
                // length, so the array index stays in range.
                Course course = courses[position];
                CourseViewHolder holder = (CourseViewHolder) viewHolder;

                // Set the course title and thumbnail
                holder.titleView.setText(course.title);
                holder.thumbnailView.setImageResource(course.iconRes);

                // Set the OnClickListener for the thumbnail
                holder.thumbnailView.setOnClickListener(v -> {
                    // Log Firebase event
                    Bundle bundle = new Bundle();
                    bundle.putString("video_title", course.title);
                    // Each course supplies its own event name, with the title sent as the
                    // video_title parameter.
                    analytics.logEvent(course.eventName, bundle);
                    Log.d("FirebaseEvent", "Firebase event logged:"+course.eventName);

                    // Open the course URL in a browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(course.url));
                    // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the view's context
                    // is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType returns TYPE_CARD for every position, so the exception branch is not
            // reached by this adapter's own rows.
            if (viewType == TYPE_CARD) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_course, parent, false);
                return new CourseViewHolder(view);
            } else {
                throw new RuntimeException("Unknown view type: " + viewType);
            }
        }

        /**
         * Caches the title and thumbnail views, looked up once per inflated card, so binding skips
         * repeated lookups.
         */
        static class CourseViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView thumbnailView;

            CourseViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_course_title);
                thumbnailView = itemView.findViewById(R.id.iv_course_thumbnail);
            }
        }
    }


    /**
     * Value for one card: a drawable id, the shown title, the url opened on tap and the analytics
     * event name logged for it.
     */
    private static class Course {
        int iconRes;
        String title;
        String url;
        String eventName;


        Course(int iconRes, String title, String url,String eventName) {
            this.iconRes = iconRes;
            this.title = title;
            this.url = url;
            this.eventName=eventName;
        }
    }
}
