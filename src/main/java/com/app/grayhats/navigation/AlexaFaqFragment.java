/*
 * Shows a fixed Alexa troubleshooting FAQ as an expandable list under an Alexa image. onCreateView
 * builds the question list first and then the question-to-answer map, because the map is filled by
 * walking that list, and hands both to the inner ExpandableList adapter. Each question holds a
 * one-entry answer list. An expand listener collapses the group that was open before, so opening
 * one question closes the previous one. All content is hard-coded in createGroupList and
 * createCollection, so adding a question means editing both together.
 */
package com.app.grayhats.navigation;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.grayhats.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlexaFaqFragment extends Fragment {
    private List<String> lGroupList;
    /**
     * Scratch list that loadChild fills and createCollection reads right after. Each call replaces
     * it with a new list, so map entries never share one.
     */
    private List<String> lChildList;
    /**
     * LinkedHashMap keeps insertion order, and createCollection relies on this when it uses the
     * map's size as the group index.
     */
    private Map<String, List<String>> lQuestionCollection;
    private ExpandableListView elvListView;
    /**
     * Per-group flags sized to the question count in createGroupList; the collapse listener in
     * setListEvent resets a group's entry to 0.
     */
    private int[] nGroupImage;
    /**
     * Position of the most recently expanded group, or -1 before any group has been opened.
     */
    private int nLastExpandedPosition = -1;
    ImageView img_alyexafaq;

    /**
     * Order matters here. createGroupList must run before createCollection, and both must run
     * before the adapter is built, because the adapter keeps this same list and map rather than
     * copies.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faq_alexa,container,false);
        createGroupList();
        createCollection();
        elvListView = (ExpandableListView) rootView.findViewById(R.id.elvQuestionList);
        ExpandableList mExpandableListAdapter = new ExpandableList(getActivity(), lGroupList, lQuestionCollection);
        elvListView.setAdapter(mExpandableListAdapter);

        // Places the expand indicator between 150 and 50 pixels from the right edge; on a
        // 1080-pixel-wide display that is x 930 to 1030.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        elvListView.setIndicatorBounds(width - 150, width - 50);

        setListEvent();

        // Keep only one group expanded at a time
        elvListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // For example, with group 1 open, expanding group 3 collapses group 1 and records
                // 3. The first expansion, or expanding the group already recorded, collapses
                // nothing.
                if (nLastExpandedPosition != -1
                        && groupPosition != nLastExpandedPosition) {
                    elvListView.collapseGroup(nLastExpandedPosition);
                }
                nLastExpandedPosition = groupPosition;

            }
        });
        img_alyexafaq = (ImageView)rootView.findViewById(R.id.img_alyexafaq);
        // Glide loads the bundled Alexa drawable into the header image.
        Glide.with(this).load(R.drawable.alexa).into(img_alyexafaq);
        return  rootView;
    }
    /**
     * Read-only adapter over the group titles and the title-to-answers map. It holds the
     * fragment's own list and map rather than copies of them.
     */
    private class ExpandableList extends BaseExpandableListAdapter {
        private Activity aActivity;
        private Map<String, List<String>> lQuestionCollections;
        private List<String> lGroupList;

        ExpandableList(Activity aActivity, List<String> lGroupList, Map<String, List<String>> lQuestionCollection) {
            this.aActivity = aActivity;
            this.lQuestionCollections = lQuestionCollection;
            this.lGroupList = lGroupList;
        }

        /**
         * Finds the answers by the group's title text, so two groups with identical titles would
         * share one answer list.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return lQuestionCollections.get(lGroupList.get(groupPosition)).get(childPosition);
        }

        /**
         * Ids are plain positions. hasStableIds reports true, which holds because the content
         * never changes after creation.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            final String strChild = (String) getChild(groupPosition, childPosition);

            LayoutInflater inflater = aActivity.getLayoutInflater();

            // Inflates a row only when the list has no recycled one to offer. The text is set
            // every time, so a reused row never shows an old answer.
            if (convertView == null) {
                // Inflating with the parent and attachToRoot set to false lets the row's layout
                // parameters come from the list.
                convertView = inflater.inflate(R.layout.support_child_item, parent, false);
            }

            TextView tvItemChild = (TextView) convertView.findViewById(R.id.tvItemChild);
            tvItemChild.setText(strChild);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group in createCollection gets a one-element array, so this returns 1 for each
            // question.
            return lQuestionCollections.get(lGroupList.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return lGroupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return lGroupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Renders the question title in bold. It switches the indicator image between the open and
         * closed icons from isExpanded, which the list passes on every redraw.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            String strGroup = (String) getGroup(groupPosition);
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.support_group_item, null);
            }
            TextView tvItemGroup = (TextView) convertView.findViewById(R.id.tvItemGroup);
            tvItemGroup.setTypeface(null, Typeface.BOLD);
            tvItemGroup.setText(strGroup);
            int imageResourceId = isExpanded ? R.drawable.support_faq_open : R.drawable.support_faq_close;
            ImageView image = (ImageView) convertView.findViewById(R.id.img_indicator);
            image.setImageResource(imageResourceId);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }
    }

    /**
     * The order of the questions here decides which answer each one gets in createCollection.
     */
    private void createGroupList() {
        lGroupList = new ArrayList<String>();
        lGroupList.add("I cant find Grayhats skills in my Alexa app.");
        lGroupList.add("Alexa says device name not responsive. What can I do?");
        lGroupList.add("Where should I rename my Grayhats device?");
        lGroupList.add("I changed the name of the device in Grayhats app, but Alexa is not responding to the new name.");
        lGroupList.add("I am seeing multiple devices of the same name in Alexa. How can I change it?");
        // Sized after the adds so it has one slot per question.
        nGroupImage = new int[lGroupList.size()];
    }

    private void createCollection() {
        String[] answerSkillsNotFound = {"This could happen if your Amazon account's region settings (including that of kindle) are not completely migrated to India. If you can't find India specific skills like Saavn Grayhats etc, you should try setting the region in alexa app to India."};
        String[] answerNotResponsive = {"Check if you are pronouncing the name correctly. You can hear how Alexa understood what you are saying, by listening to her repeat it in her response. \n" +
                "If Alexa is getting the name right, then move to the next step\n" +
                "Use your Grayhats app and try to operate the same device you were trying to operate with Alexa. \n" +
                "If that does not work, then Grayhats device is either powered off, or far out of range. You may have to power ON the device or bring it within range. Any Grayhats device has to be kept at least 4 ft away from the wifi point for reliable operation \n" +
                "If it is working with Grayhats app then move to the next step\n" +
                "\n" +
                "Open alexa app and find the device in the Smart home menu\n" +
                "Click on the ic_luncher and a new screen will show a circular ic_luncher \n" +
                "Click on the ic_luncher and check if it responding.\n" +
                "If Grayhats is responding, then Alexa and Grayhats are talking to each other and Alexa is ready to take voice commands\n" +
                "\n" +
                "If none of this works, try starting over, as explained in the last point in this FAQ\n"};
        String[] answerWhereToRename = {"Always rename your devices from the Grayhats app and not from the Alexa app."};
        String[] answerNewNameNotHeard = {"Once you rename a device in Grayhats, you have to say \"Alexa, discover devices\" to your amazon echo, for it to re-capture the name of the device. Alexa will say \"no new devices found\" this is ok because the devices are already added to your alexa and only names are being updated.\n"};
        String[] answerSameNames = {"Give unique names to your devices in the Grayhats app as explained in point 3 above, and follow step 4.\n" +
                "Raise A ticket \u2013 Web view in the app \u2013 \n" +
                "support.smarthome.example"};

        lQuestionCollection = new LinkedHashMap<String, List<String>>();

        // Each group gets the answer matching its position
        for (String strGroup : lGroupList) {
            // The map grows by one with each put, so its size equals the current group's index;
            // for example, the third title sees size 2 and gets answerWhereToRename. A sixth title
            // would match no case and reuse the previous lChildList.
            switch (lQuestionCollection.size()) {
                case 0:
                    loadChild(answerSkillsNotFound);
                    break;
                case 1:
                    loadChild(answerNotResponsive);
                    break;
                case 2:
                    loadChild(answerWhereToRename);
                    break;
                case 3:
                    loadChild(answerNewNameNotHeard);
                    break;
                case 4:
                    loadChild(answerSameNames);
                    break;


            }
            lQuestionCollection.put(strGroup, lChildList);
        }
    }

    /**
     * Builds a new list on each call and copies each answer string into it in order.
     */
    private void loadChild(String[] answers) {
        lChildList = new ArrayList<String>();
        for (String answer : answers)
            lChildList.add(answer);
    }

    /**
     * Registers expand and collapse listeners that write into nGroupImage by group position.
     */
    private void setListEvent() {
        elvListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                nGroupImage[groupPosition] = 1;
            }
        });

        elvListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                nGroupImage[groupPosition] = 0;
            }
        });
    }
}
