/*
 * Shows a fixed product FAQ on installation, wifi, relocation, warranty and buying as an
 * expandable list. onCreateView sets the shared HomeActivity toolbar title, builds the question
 * list and then the question-to-answer map drawn from it, and gives both to the inner
 * ExpandableList adapter. Each question maps to a one-item answer list. The expand listener closes
 * the question that was open before when another one is opened. Questions and answers are matched
 * by position, so reordering one set without the other mismatches them.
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

import com.app.grayhats.HomeActivity;
import com.app.grayhats.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FaqFragment extends Fragment {
    private List<String> lGroupList;
    /**
     * Holds the list made by the latest loadChild call until createCollection stores it under a
     * title.
     */
    private List<String> lChildList;
    /**
     * Keeps insertion order, so its size tracks how many titles have been handled.
     */
    private Map<String, List<String>> lQuestionCollection;
    private ExpandableListView elvListView;
    /**
     * One int per question, created in createGroupList; the collapse listener writes 0 into it.
     */
    private int[] nGroupImage;
    /**
     * -1 means no group has been expanded yet.
     */
    private int nLastExpandedPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faq, container, false);
        // Runs on every view creation, including when the fragment comes back from the back stack,
        // so the title is restored each time.
        HomeActivity.tv_toolbar.setText("FAQ");
        // createCollection walks lGroupList, so the list must be built first.
        createGroupList();
        createCollection();
        elvListView = (ExpandableListView) rootView.findViewById(R.id.elvQuestionList);
        ExpandableList mExpandableListAdapter = new ExpandableList(getActivity(), lGroupList, lQuestionCollection);
        elvListView.setAdapter(mExpandableListAdapter);

        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // The indicator sits in a 100-pixel band that ends 50 pixels from the right edge; a
        // 720-pixel screen gives 570 to 670.
        elvListView.setIndicatorBounds(width - 150, width - 50);

        setListEvent();

        // Keep only one group expanded at a time
        elvListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses only when a different group was open before. nLastExpandedPosition
                // then points to the group just opened.
                if (nLastExpandedPosition != -1
                        && groupPosition != nLastExpandedPosition) {
                    elvListView.collapseGroup(nLastExpandedPosition);
                }
                nLastExpandedPosition = groupPosition;

            }
        });

        return rootView;
    }

    /**
     * Groups come from the title list, and children come from the map keyed by title.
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

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Would throw a NullPointerException if a title had no map entry; createCollection
            // adds one for every title.
            return lQuestionCollections.get(lGroupList.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            final String strChild = (String) getChild(groupPosition, childPosition);

            LayoutInflater inflater = aActivity.getLayoutInflater();

            // Reuses a recycled row when one is offered and always resets its text.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.support_child_item, parent, false);
            }

            TextView tvItemChild = (TextView) convertView.findViewById(R.id.tvItemChild);
            tvItemChild.setText(strChild);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns 1 for each question, since every answer array has one element.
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

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            String strGroup = (String) getGroup(groupPosition);
            if (convertView == null) {
                // Group rows are inflated without a parent, so the list supplies default layout
                // parameters.
                convertView = View.inflate(getActivity(), R.layout.support_group_item, null);
            }
            TextView tvItemGroup = (TextView) convertView.findViewById(R.id.tvItemGroup);
            tvItemGroup.setTypeface(null, Typeface.BOLD);
            tvItemGroup.setText(strGroup);
            // isExpanded comes from the list on each redraw, which keeps the arrow in step with
            // the open state.
            int imageResourceId = isExpanded ? R.drawable.support_faq_open : R.drawable.support_faq_close;
            ImageView image = (ImageView) convertView.findViewById(R.id.img_indicator);
            image.setImageResource(imageResourceId);

            return convertView;
        }

        /**
         * True is consistent here because ids are positions and the data is fixed after
         * onCreateView.
         */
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

    private void createGroupList() {
        lGroupList = new ArrayList<String>();
        lGroupList.add("WILL YOU INSTALL THE DEVICES?");
        lGroupList.add("DO I NEED WIFI AT HOME?");
        lGroupList.add("WILL YOU HELP ME TO RELOCATE DEVICES IF I CHANGE HOME?");
        lGroupList.add("IS THERE A WARRANTY/RETURN POLICY?");
        lGroupList.add("WHERE CAN I BUY?");
        nGroupImage = new int[lGroupList.size()];
    }

    private void createCollection() {
        String[] answerInstallation = {"Installation is required for the Smart boxes for switches. \nThe smart plugs and hub can be installed by following instructions on the packaging and app. Grayhats offers installation in Selected cities.\n"};
        String[] answerWifi = {"You require wifi at home for the WiFi smart home devices. The GSM hub can be operated with your own data enabled SIM card.\n"};
        String[] answerRelocation = {"Yes. This will be chargeable."};
        String[] answerWarranty = {"Return Policy:\n We follow  no questions asked return policy (for a fully functional product) within 15 days of purchase. For all returns, you must pack your Grayhats product in its original packaging and include all accessories and documentation. We reserve the right to charge for any damage to the Grayhats products, and missing part fees (if applicable) may apply. You will be responsible for all return shipping charges and shall assume all risk of loss or damage to product while in transit to us. \n\n" +
                "Warranty Policy: \n" +
                "We provide a one-year warranty for manufacturing defects from the date of purchase. We will provide a replacement in case of any defects. Replacement products may be new or refurbished at our discretion. This warranty does not apply to: \n\n" +
                "(i) cosmetic damage, such as scratches, nicks, stains, cracks and dents; \n" +
                "(ii) damage caused by accident, abuse, misuse, water, flood, fire, or any other acts of nature or external causes; \n" +
                "(iii) damage caused by service performed by anyone who is not an authorized service provider of Grayhats  \n"};
        String[] answerWhereToBuy = {"You can buy Grayhats products directly from the website or from a dealer (in select cities). Or online from  Amazon."};



        lQuestionCollection = new LinkedHashMap<String, List<String>>();

        // Each group gets the answer matching its position
        for (String strGroup : lGroupList) {
            // The case index is the title's position. For example, the fourth title, "IS THERE A
            // WARRANTY/RETURN POLICY?", arrives when the map holds 3 entries and gets
            // answerWarranty.
            switch (lQuestionCollection.size()) {
                case 0:
                    loadChild(answerInstallation);
                    break;
                case 1:
                    loadChild(answerWifi);
                    break;
                case 2:
                    loadChild(answerRelocation);
                    break;
                case 3:
                    loadChild(answerWarranty);
                    break;
                case 4:
                    loadChild(answerWhereToBuy);
                    break;


            }
            lQuestionCollection.put(strGroup, lChildList);
        }
    }

    private void loadChild(String[] answers) {
        // A fresh list on each call keeps each title's answers separate.
        lChildList = new ArrayList<String>();
        for (String answer : answers)
            lChildList.add(answer);
    }

    /**
     * The collapse listener zeros the flag at the collapsed group's position.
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
