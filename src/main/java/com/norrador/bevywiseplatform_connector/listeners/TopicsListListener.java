/*
 * Callback that receives the topic list as a JSON array, or a failure message.
 */
package com.norrador.bevywiseplatform_connector.listeners;

import org.json.JSONArray;

public interface TopicsListListener extends FailedOperationListener{
	public void onGetTopicListSuccess(JSONArray topicList);

}
