/*
 * Posts a joinproactive request for one chat. When it succeeds, the visitor and visit IDs from the
 * reply are written into the local conversation row, and a refresh is broadcast. request() builds
 * the parameters and hands the request to LiveChatAdapter.process with this object as handler, so
 * the reply comes back through onComplete. Only onComplete does any work.
 */
package com.zoho.livechat.android.comm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.wms.common.HttpDataWraper;
import com.zoho.wms.common.WmsService;
import com.zoho.wms.common.exception.WMSEventException;
import com.zoho.wms.common.pex.PEXError;
import com.zoho.wms.common.pex.PEXEvent;
import com.zoho.wms.common.pex.PEXEventHandler;
import com.zoho.wms.common.pex.PEXException;
import com.zoho.wms.common.pex.PEXRequest;
import com.zoho.wms.common.pex.PEXResponse;

import java.util.ArrayList;
import java.util.Hashtable;

public class JoinProActive implements PEXEventHandler{
	/**
	 * Key of the local conversation row updated on success; the request and the broadcast use
	 * chat.getChid() instead.
	 */
	private String chid;
	/**
	 * Supplies the chat ID and the question text sent to the server.
	 */
	private SalesIQChat chat;
	public JoinProActive(String chid, SalesIQChat chat) {
		this.chid = chid;
		this.chat = chat;
	}
	public void request() {
		Hashtable paramTable = new Hashtable();
		paramTable.put("chid", chat.getChid());
		paramTable.put("uvid", LiveChatUtil.getZLDT());
		paramTable.put("msg", chat.getQuestion());
		paramTable.put("vwmsid", LiveChatUtil.getAnnonID());
		paramTable.put("sid", LiveChatUtil.getSID());
		// Hashtable rejects null values, so each visitor ID is put only when conversations are
		// enabled and that ID is non-null.
		if(LiveChatUtil.isConversationEnabled()) {
			if(LiveChatUtil.getAVUID()!=null) {
				paramTable.put("avuid", LiveChatUtil.getAVUID());
			}
			if(LiveChatUtil.getCVUID()!=null) {
				paramTable.put("cvuid", LiveChatUtil.getCVUID());
			}
		}
		try {
			// The path is the screen name followed by joinproactive.mls; registering this object
			// as handler routes the reply to onComplete.
			PEXRequest pexRequest = new PEXRequest(WmsService.LIVEDESK,  LiveChatUtil.getScreenName() + "/joinproactive.mls", paramTable);
			pexRequest.setMethod("POST");
			pexRequest.addHeader("X-Pex-Agent", DeviceConfig.getUserAgentDetails());
			pexRequest.setHandler(this);
			LiveChatAdapter.process(pexRequest);
		} catch (PEXException e) {
			Log.e(DeviceConfig.getLogName(), e.getMessage());
		} catch (WMSEventException e) {
			Log.e(DeviceConfig.getLogName(), e.getMessage());
		}
	}
	@Override
	public void onComplete(final PEXResponse pexResponse, boolean isSuccess) {
		// Nothing happens, not even the broadcast, unless the call succeeded and a response object
		// is present.
		if(isSuccess){
			if(pexResponse != null){
				String res = HttpDataWraper.getString(pexResponse.get());
				// The body is parsed into a Hashtable whose "d" entry is a list; only its first
				// element is read below.
				Hashtable<?, ?> table = (Hashtable<?, ?>) HttpDataWraper.getObject(res);
				try {
					ContentResolver contentresolver = ZohoLiveChat.getApplicationManager().getApplication().getContentResolver();
					@SuppressWarnings("rawtypes")
					Hashtable joinproactivetable = (Hashtable) ((ArrayList)table.get("d")).get(0);
					// An entry whose objType is "error" leaves the database untouched, but the
					// refresh broadcast below still goes out.
					if(!LiveChatUtil.getString(joinproactivetable.get("objType")).equalsIgnoreCase("error")){
						@SuppressWarnings("rawtypes")
						Hashtable stringtable = (Hashtable) joinproactivetable.get("objString");
						String visitid = LiveChatUtil.getString(stringtable.get("VISITID"));
						String visitorid = LiveChatUtil.getString(stringtable.get("CUID"));
						ContentValues values = new ContentValues();
						values.put("VISITORID", visitorid);
						values.put("VISITID", visitid);
						values.put("STATUS", Integer.valueOf(5));
						// Updates only the row whose CHATID equals the constructor's chid.
						contentresolver.update(ZohoLDContract.ChatConversation.contenturi, values, "CHATID=?", new String[] {chid});
					}
				} catch (Exception e) {
					// A missing "d" entry, an empty list or a wrong cast is printed and swallowed
					// here, so control still reaches the broadcast.
					e.printStackTrace();
				}
				// Tells local "receivelivechat" receivers to refresh this chat after every
				// successful response, whether or not the row was updated.
				Intent intent=new Intent("receivelivechat");
			    intent.putExtra("message", "refreshchat");
			    intent.putExtra("chid", chat.getChid());
			    LocalBroadcastManager.getInstance(ZohoLiveChat.getApplicationManager().getApplication()).sendBroadcast(intent);
			}
		}
	}
	/**
	 * The remaining handler callbacks are empty, so failures and timeouts cause no update and no
	 * broadcast.
	 */
	@Override
	public void onProgress(PEXResponse pexResponse) {
	}
	@Override
	public void onSuccess(PEXResponse pexResponse) {
	}
	@Override
	public void onBeforeSend(PEXEvent pexEvent) {
	}
	@Override
	public void onFailure(PEXError pexError) {
	}
	@Override
	public void onTimeOut(PEXEvent pexEvent) {
	}
}
