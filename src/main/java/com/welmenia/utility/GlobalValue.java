/*
 * Holds app-wide session state in one lazily created shared instance: the stored Context, server
 * info, login credentials and token, key pair, authority and product-function lists, banner list,
 * and a device tree. The tree is a list of parent nodes plus child lists keyed by parent ID.
 * NetUtil reads the Context from here, so setContext must run before any of its methods are
 * called. Device navigation looks up a parent's child list, as stored by addChildNodes, and steps
 * forward or backward, wrapping around, to the next sibling that is alive and not expired. clear()
 * resets the tree, permission and security data but leaves credentials, token, keys and banners in
 * place.
 */
package com.welmenia.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welmenia.manager.ListNodeInfo;
import com.welmenia.pojo.AuthorityBean;
import com.welmenia.pojo.BannerBean;
import com.welmenia.pojo.SecurityInfo;
import com.welmenia.pojo.ServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 全局信息定义
 */
public class GlobalValue {

    /**
     * Counter behind getCmdID; it is incremented before each read, so the first ID handed out is
     * 10000001.
     */
    private int nCmdID = 10000000;
    /**
     * Stays -1 until setsUserID stores a user ID.
     */
    private int nUserID = -1;

	private ServerInfo serverInfo;

	/**
	 * The single shared instance, built on the first getInstance call.
	 */
	private static GlobalValue globalInfo = null;

	private String sPicUrl = "";

	private static int localType = -1;

	private Context mContext;

	/**
	 * setParentNodes refills this same list object rather than replacing it, so a list obtained
	 * from getParentNodes stays current.
	 */
	private LinkedList<ListNodeInfo> mListJiedianInfos = new LinkedList<>(); // 保存第一个（父）节点的信息
	/**
	 * Child lists keyed by parent ID string; getNextDevice and getPreviousDevice navigate within
	 * these lists.
	 */
	private Map<String,LinkedList<ListNodeInfo>> mMapNode = new HashMap<>();
	private int nHeight = 0;
	private HashMap<String, String> mParentIdMap = new HashMap<>();
	private String mPublicKey;
	private String mPrivateKey;
	private Long parentId;

	private ArrayList<BannerBean> mBannerList = new ArrayList<>();

	private Map<String,Activity> activityPlay = new HashMap<>();
	private boolean isGreetingOK = false;
	/**
	 * isEncode() returns this constant, so it always reports false; isNewVideo() likewise always
	 * reports true.
	 */
	private static final boolean isEncode = false;
	private static final boolean isNewVideo = true;
	private ArrayList<AuthorityBean> mAuthorityList = new ArrayList<>();
	private String username;
	private String password;
	private SecurityInfo securityInfo;
	private String photoPath;
	private int userType = -1;
	/**
	 * Product function IDs stored with the same string as key and value; initFunID, clearFunID and
	 * hasFunID lock on the map itself.
	 */
	private HashMap<String,String> mapFunID = new HashMap<>();

	public static boolean isNewVideo() {
		return isNewVideo;
	}

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	public Context getContext() {
		return mContext;
	}

	public String getPublicKey() {
		return mPublicKey;
	}

	public void setPublicKey(String mPublicKey) {
		this.mPublicKey = mPublicKey;
	}

	public void setGreetingOK(boolean greetingOK) {
		this.isGreetingOK = greetingOK;
	}

	public boolean isGreetingOK() {
		return isGreetingOK;
	}

	public String getPrivateKey() {
		return mPrivateKey;
	}

	public void setPrivateKey(String mPrivateKey) {
		this.mPrivateKey = mPrivateKey;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public ArrayList<BannerBean> getmBannerList() {
		return mBannerList;
	}

	public void setmBannerList(ArrayList<BannerBean> mBannerList) {
		this.mBannerList = mBannerList;
	}

	/**
	 * Empties the collections in place, so references handed out earlier by getParentNodes or
	 * getmParentIdMap see the emptied collections; token, credentials, keys, banner list, user ID
	 * and Context are left untouched.
	 */
	public void clear(){
		mListJiedianInfos.clear();
		mParentIdMap.clear();
		mAuthorityList.clear();
		mMapNode.clear();
		mapFunID.clear();
		securityInfo = null;
	}

	/**
	 * Linear scan by exact name match; a null or empty list gives false.
	 */
	public boolean hasAuthority(String authority){
		boolean result = false;
		if (mAuthorityList != null && mAuthorityList.size() != 0){
			for (AuthorityBean bean : mAuthorityList){
				if (bean.name.equals(authority)){
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Keeps the list reference itself, so a later clear() empties the caller's list as well.
	 */
	public void setmAuthorityList(ArrayList<AuthorityBean> mAuthorityList) {
		this.mAuthorityList = mAuthorityList;
	}
	public boolean isEncode() {
		if (isEncode) {
			return true;
		} else {
			return false;
		}


	}

	//产品权限
	public void initFunID(String sFunIDs)
	{
		try {
			// Splits on a literal '|', escaped because split takes a regex, so "A|B" stores keys A
			// and B. Existing IDs are kept, and a null argument throws inside the try, is printed,
			// and leaves the map unchanged.
			String[] arrFunIDs = sFunIDs.split("\\|");
			synchronized (mapFunID) {
				for (String s : arrFunIDs) {
					mapFunID.put(s, s);
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void clearFunID()
	{
		synchronized (mapFunID){
			mapFunID.clear();
		}
	}

	public boolean hasFunID(String funID)
	{
		boolean bContain = false;
		synchronized (mapFunID){
            // A hit means initFunID stored this exact ID since the last clear.
            String funID_ = mapFunID.get(funID);
			if(funID_!=null)
				bContain = true;
		}
		return bContain;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public HashMap<String, String> getmParentIdMap() {
		return mParentIdMap;
	}

	public Activity getActivityPlay(String str) {
		return activityPlay.get(str);
	}

	public void setActivityPlay(String str,Activity activity) {
		activityPlay.put(str,activity);
	}

	public static int getLocalType() {
		return localType;
	}

	public static void setLocalType(int type) {
		localType = type;
	}

	public void removeActivity(String str){
		activityPlay.remove(str);
	}

	public String getsPicUrl() {
		return sPicUrl;
	}

	public void setsPicUrl(String sPicUrl) {
		this.sPicUrl = sPicUrl;
	}

	private View notifyView;

	public View getNotifyView() {
		return notifyView;
	}

	public void setNotifyView(View notifyView) {
		this.notifyView = notifyView;
	}
	
    public static GlobalValue getInstance(){
   	 	// Lazy creation: the first caller builds the instance and every later caller gets the same
   	 	// object.
   	 	if(globalInfo == null){
   	 		globalInfo = new GlobalValue();
   	 	}
   	 	return globalInfo;
    }

    public int getCmdID(){
    	nCmdID ++;
    	return nCmdID;
    }

	public int getnUserID() {
		return nUserID;
	}

	public void setsUserID(int nUserID) {
		this.nUserID = nUserID;
	}

	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	/**
	 * Copies the given nodes into the existing list; a null argument just leaves it empty.
	 */
	public void setParentNodes(LinkedList<ListNodeInfo> listNode){
		try {
            mListJiedianInfos.clear();
            if(listNode!=null) {
                mListJiedianInfos.addAll(listNode);
            }
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public LinkedList<ListNodeInfo> getParentNodes(){
		return mListJiedianInfos;
	}

	public void addChildNodes(String sParentId,LinkedList<ListNodeInfo> childNodes){
		// Replaces any earlier list for the same parent and keeps the passed list by reference.
		mMapNode.put(sParentId,childNodes);
	}

	public LinkedList<ListNodeInfo> getChildNodes(String sParentId){
		return mMapNode.get(sParentId);
	}

	/**
	 * Returns the next alive, unexpired sibling after strDevID, wrapping to the start of the list.
	 * If strDevID is not found, the search proceeds as if it sat at index 0. Returns null for an
	 * unknown parent or one without children.
	 */
	public ListNodeInfo getNextDevice(String strDevID, String strParentID)
	{
		LinkedList<ListNodeInfo> lstTreeNodes = mMapNode.get(strParentID);
		if (lstTreeNodes != null && !lstTreeNodes.isEmpty())
		{
			int intSize = lstTreeNodes.size();
			for (int j = 0; j < intSize; j++)
			{
				ListNodeInfo treeNode = lstTreeNodes.get(j);
				if (treeNode != null && treeNode.getsNodeId().equals(strDevID))
				{
					return getNextAliveDevice(lstTreeNodes,j);
				}
			}
			return getNextAliveDevice(lstTreeNodes,0);
		}
		return null;
	}

	/**
	 * Mirror of getNextDevice stepping backward; an unknown strDevID is treated as index 0, so the
	 * search starts at the last node.
	 */
	public ListNodeInfo getPreviousDevice(String strDevID, String strParentID)
	{
		LinkedList<ListNodeInfo> lstTreeNodes = mMapNode.get(strParentID);
		if (lstTreeNodes != null && !lstTreeNodes.isEmpty())
		{
			int intSize = lstTreeNodes.size();
			for (int j = 0; j < intSize; j++)
			{
				ListNodeInfo treeNode = lstTreeNodes.get(j);
				if (treeNode != null && treeNode.getsNodeId().equals(strDevID))
				{
					return getPreAliveDevice(lstTreeNodes,j);

				}
			}
			return getPreAliveDevice(lstTreeNodes,0);
		}
		return null;
	}

	/**
	 * Walks backward from intIndex - 1, wrapping from -1 to the last index, and stops at the first
	 * node that is alive and not expired, or when it comes back to intIndex. Coming back means no
	 * other node qualifies, so null is returned; the node at intIndex itself is never returned.
	 * Example with three nodes and intIndex 0: it checks 2, then 1, then reaches 0 and gives null
	 * if neither qualified.
	 */
	private ListNodeInfo getPreAliveDevice(LinkedList<ListNodeInfo> listTreeNodes, int intIndex) {
		int intTemp = intIndex - 1;
		for(int i = 0; i<listTreeNodes.size(); i++)
		{
			if(intTemp<0)
				intTemp = listTreeNodes.size()-1;
			if((listTreeNodes.get(intTemp).getbIsAlive() && !listTreeNodes.get(intTemp).getbExpired()) || intIndex==intTemp)
				break;
			intTemp--;
		}
		if(intTemp != intIndex)
			return listTreeNodes.get(intTemp);
		else
			return null;
	}

	/**
	 * Same walk forward, starting at intIndex + 1 and wrapping past the end to 0. Example with
	 * four nodes, intIndex 3, node 0 expired and node 1 alive: it wraps to 0, skips it, and
	 * returns node 1. A one-node list always yields null.
	 */
	private ListNodeInfo getNextAliveDevice(LinkedList<ListNodeInfo> listTreeNodes, int intIndex) {
		int intTemp = intIndex + 1;
		for(int i = 0; i<listTreeNodes.size(); i++)
		{
			if(intTemp>listTreeNodes.size()-1)
				intTemp = 0;
			if((listTreeNodes.get(intTemp).getbIsAlive() && !listTreeNodes.get(intTemp).getbExpired()) || intIndex==intTemp)
				break;
			intTemp++;
		}
		if(intTemp != intIndex) {
			return listTreeNodes.get(intTemp);
		}
		else
			return null;
	}

	public int getnHeight() {
		return nHeight;
	}

	public void setnHeight(int nHeight) {
		this.nHeight = nHeight;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public SecurityInfo getSecurityInfo() {
		return securityInfo;
	}

	public void setSecurityInfo(SecurityInfo securityInfo) {
		this.securityInfo = securityInfo;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
}
