/*
 * Holds one diagnostic record: private String fields, two int fields and a free-form props map,
 * each reached through a getter and setter. toJsonStr turns the record into a JSON string by
 * reflection. It leaves out null fields and fields whose names start with "ign_", and it writes
 * each props entry as a top-level key. copyOne builds a field-by-field copy, also by reflection,
 * but it does carry over the "ign_" fields. Both methods use the declared field names as keys, so
 * renaming a field changes the output. The props map is shared by reference through getProps and
 * setProps.
 */
package com.netease.unisdk.dctool;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Document {
	/**
	 * The startsWith test is case-sensitive. The constant's own name also starts with this prefix,
	 * so toJsonStr skips it.
	 */
	private static final String ign_PREFIX = "ign_";// 内存数据不上传服务器
	
	/**
	 * Reflection boxes this int to an Integer, which is never null. Because of the prefix,
	 * toJsonStr never writes it, but copyOne still copies it.
	 */
	private int ign_scene;
	private String ign_group_id;
	private int ign_region;
	/**
	 * Each String field from here on goes into the JSON under its exact declared name, but only
	 * while it is non-null. A null field is omitted, not written as a JSON null.
	 */
	private String product;
	private String server_name;
	private String server_host;
	private String server_ip;
	private String server_port;
	private String ping_lost;
	private String ping;
	private String port_connect;
	private String tracert;
	private String downloadpatch;
	private String download_server_list;
	private String start_type;
	private String time_visit163;
	private String time_visitbaidu;
	private String time_visitqq;
	private String data_type;
	private String os;
	private String os_version;
	private String mobile_type;
	private String network_type;
	private String user_name;
	private String collect_condition;
	private String download_patch_list;
	private String server_list_host;
	private String ip_server_list_host;
	/**
	 * The prefix keeps this URL out of the JSON, while the nearby patch_host and ip_patch_host are
	 * written.
	 */
	private String ign_patch_list_url;
	private String patch_host;
	private String ip_patch_host;
	private String ping_lost_163;
	private String ip_163;
	private String ping_lost_baidu;
	private String ip_baidu;
	private String ping_lost_qq;
	private String ip_qq;
	private String time_visitgoogle;
	private String ping_lost_google;
	private String ip_google;
	private String time_visitfacebook;
	private String ping_lost_facebook;
	private String ip_facebook;
	private String time_visitbing;
	private String ping_lost_bing;
	private String ip_bing;
	/**
	 * Like the patch list URL, this value is kept in memory and in copies, but it is left out of
	 * the JSON. The channel_login, channel_pay and channel_name fields next to it are written.
	 */
	private String ign_channel_sdk_initial;
	private String channel_login;
	private String channel_pay;
	private String channel_name;
	private String apple_pay;
	private String version;
	private String head_163;
	private String head_baidu;
	private String head_qq;
	private String head_google;
	private String head_facebook;
	private String head_bing;
	private String ping_patch;
	private String ping_patchlist;
	private String ping_serverlist;
	private String ping_lost_patch;
	private String ping_lost_patchlist;
	private String ping_lost_serverlist;
	private String tracert_patch;
	private String tracert_patchlist;
	private String tracert_serverlist;
	
	private String start_time;
	private String finish_time;
	
	private String customize_host1;
	private String customize_host2;
	private String customize_host3;
	private String ping2;
	private String ping3;
	private String ping_lost2;
	private String ping_lost3;
	
	private String tracert2;
	private String tracert3;
	private String head_result;
	private String head_result2;
	private String head_result3;
	
	private String user_id;
	private String device_id;
	
	private String http_code;
	private String url;
	private String push_time;
	
	private String client_dns_ip;
	private String client_dns_result;

	/**
	 * Starts as an empty map. toJsonStr writes its entries as top-level JSON keys, not nested
	 * under "props". A key that equals a field name, such as "product", competes with that field
	 * for the same JSON key, and the one put last wins.
	 */
	private Map<String,String> props = new HashMap<String,String>();
	/**
	 * Setting a key that already exists replaces its old value.
	 */
	public void setProp(String key,String value){
		props.put(key, value);
	}
	
	/**
	 * Returns null for a key that is absent. It also returns null for a key stored with a null
	 * value.
	 */
	public String getProp(String key){
		if(!props.containsKey(key)){
			return null;
		}
		return props.get(key);
	}
	
	/**
	 * Returns the live map, not a copy, so changes made through it appear in later toJsonStr and
	 * copyOne output.
	 */
	public Map<String,String> getProps(){
		return props;
	}
	/**
	 * Stores the caller's map by reference, so later changes the caller makes to it show up in
	 * this record.
	 */
	public void setProps(Map<String,String> map){
		this.props = map;
	}
	
	/**
	 * The getter's name drops the "ign_" prefix. Callers can read the scene, but the JSON never
	 * carries it.
	 */
	public int getScene() {
		return ign_scene;
	}

	public void setScene(int scene) {
		this.ign_scene = scene;
	}

	public String getGroup_id() {
		return ign_group_id;
	}

	public void setGroup_id(String group_id) {
		this.ign_group_id = group_id;
	}

	public int getRegion() {
		return ign_region;
	}

	public void setRegion(int region) {
		ign_region = region;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getServer_name() {
		return server_name;
	}

	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}

	public String getServer_host() {
		return server_host;
	}

	public void setServer_host(String server_host) {
		this.server_host = server_host;
	}

	public String getServer_ip() {
		return server_ip;
	}

	public void setServer_ip(String server_ip) {
		this.server_ip = server_ip;
	}

	public String getServer_port() {
		return server_port;
	}

	public void setServer_port(String server_port) {
		this.server_port = server_port;
	}

	public String getPing_lost() {
		return ping_lost;
	}

	public void setPing_lost(String ping_lost) {
		this.ping_lost = ping_lost;
	}

	public String getPing() {
		return ping;
	}

	public void setPing(String ping) {
		this.ping = ping;
	}

	public String getPort_connect() {
		return port_connect;
	}

	public void setPort_connect(String port_connect) {
		this.port_connect = port_connect;
	}

	public String getTracert() {
		return tracert;
	}

	public void setTracert(String tracert) {
		this.tracert = tracert;
	}

	public String getDownloadpatch() {
		return downloadpatch;
	}

	public void setDownloadpatch(String downloadpatch) {
		this.downloadpatch = downloadpatch;
	}

	public String getDownload_server_list() {
		return download_server_list;
	}

	public void setDownload_server_list(String download_server_list) {
		this.download_server_list = download_server_list;
	}

	public String getStart_type() {
		return start_type;
	}

	public void setStart_type(String start_type) {
		this.start_type = start_type;
	}

	public String getTime_visit163() {
		return time_visit163;
	}

	public void setTime_visit163(String time_visit163) {
		this.time_visit163 = time_visit163;
	}

	public String getTime_visitbaidu() {
		return time_visitbaidu;
	}

	public void setTime_visitbaidu(String time_visitbaidu) {
		this.time_visitbaidu = time_visitbaidu;
	}

	public String getTime_visitqq() {
		return time_visitqq;
	}

	public void setTime_visitqq(String time_visitqq) {
		this.time_visitqq = time_visitqq;
	}

	public String getData_type() {
		return data_type;
	}

	public void setData_type(String data_type) {
		this.data_type = data_type;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public String getMobile_type() {
		return mobile_type;
	}

	public void setMobile_type(String mobile_type) {
		this.mobile_type = mobile_type;
	}

	public String getNetwork_type() {
		return network_type;
	}

	public void setNetwork_type(String network_type) {
		this.network_type = network_type;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getCollect_condition() {
		return collect_condition;
	}

	public void setCollect_condition(String collect_condition) {
		this.collect_condition = collect_condition;
	}

	public String getDownload_patch_list() {
		return download_patch_list;
	}

	public void setDownload_patch_list(String download_patch_list) {
		this.download_patch_list = download_patch_list;
	}

	public String getServer_list_host() {
		return server_list_host;
	}

	public void setServer_list_host(String server_list_host) {
		this.server_list_host = server_list_host;
	}

	public String getIp_server_list_host() {
		return ip_server_list_host;
	}

	public void setIp_server_list_host(String ip_server_list_host) {
		this.ip_server_list_host = ip_server_list_host;
	}

	/**
	 * This getter returns ign_patch_list_url, so a value set here does not reach the JSON.
	 */
	public String getPatch_list_url() {
		return ign_patch_list_url;
	}

	public void setPatch_list_url(String patch_list_url) {
		this.ign_patch_list_url = patch_list_url;
	}

	public String getPatch_host() {
		return patch_host;
	}

	public void setPatch_host(String patch_host) {
		this.patch_host = patch_host;
	}

	public String getIp_patch_host() {
		return ip_patch_host;
	}

	public void setIp_patch_host(String ip_patch_host) {
		this.ip_patch_host = ip_patch_host;
	}

	public String getPing_lost_163() {
		return ping_lost_163;
	}

	public void setPing_lost_163(String ping_lost_163) {
		this.ping_lost_163 = ping_lost_163;
	}

	public String getIp_163() {
		return ip_163;
	}

	public void setIp_163(String ip_163) {
		this.ip_163 = ip_163;
	}

	public String getPing_lost_baidu() {
		return ping_lost_baidu;
	}

	public void setPing_lost_baidu(String ping_lost_baidu) {
		this.ping_lost_baidu = ping_lost_baidu;
	}

	public String getIp_baidu() {
		return ip_baidu;
	}

	public void setIp_baidu(String ip_baidu) {
		this.ip_baidu = ip_baidu;
	}

	public String getPing_lost_qq() {
		return ping_lost_qq;
	}

	public void setPing_lost_qq(String ping_lost_qq) {
		this.ping_lost_qq = ping_lost_qq;
	}

	public String getIp_qq() {
		return ip_qq;
	}

	public void setIp_qq(String ip_qq) {
		this.ip_qq = ip_qq;
	}

	public String getTime_visitgoogle() {
		return time_visitgoogle;
	}

	public void setTime_visitgoogle(String time_visitgoogle) {
		this.time_visitgoogle = time_visitgoogle;
	}

	public String getPing_lost_google() {
		return ping_lost_google;
	}

	public void setPing_lost_google(String ping_lost_google) {
		this.ping_lost_google = ping_lost_google;
	}

	public String getIp_google() {
		return ip_google;
	}

	public void setIp_google(String ip_google) {
		this.ip_google = ip_google;
	}

	public String getTime_visitfacebook() {
		return time_visitfacebook;
	}

	public void setTime_visitfacebook(String time_visitfacebook) {
		this.time_visitfacebook = time_visitfacebook;
	}

	public String getPing_lost_facebook() {
		return ping_lost_facebook;
	}

	public void setPing_lost_facebook(String ping_lost_facebook) {
		this.ping_lost_facebook = ping_lost_facebook;
	}

	public String getIp_facebook() {
		return ip_facebook;
	}

	public void setIp_facebook(String ip_facebook) {
		this.ip_facebook = ip_facebook;
	}

	public String getTime_visitbing() {
		return time_visitbing;
	}

	public void setTime_visitbing(String time_visitbing) {
		this.time_visitbing = time_visitbing;
	}

	public String getPing_lost_bing() {
		return ping_lost_bing;
	}

	public void setPing_lost_bing(String ping_lost_bing) {
		this.ping_lost_bing = ping_lost_bing;
	}

	public String getIp_bing() {
		return ip_bing;
	}

	public void setIp_bing(String ip_bing) {
		this.ip_bing = ip_bing;
	}

	/**
	 * This value is read and written under the unprefixed name, but it is stored in an "ign_"
	 * field, which keeps it out of the JSON.
	 */
	public String getChannel_sdk_initial() {
		return ign_channel_sdk_initial;
	}

	public void setChannel_sdk_initial(String channel_sdk_initial) {
		this.ign_channel_sdk_initial = channel_sdk_initial;
	}

	public String getChannel_login() {
		return channel_login;
	}

	public void setChannel_login(String channel_login) {
		this.channel_login = channel_login;
	}

	public String getChannel_pay() {
		return channel_pay;
	}

	public void setChannel_pay(String channel_pay) {
		this.channel_pay = channel_pay;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public String getApple_pay() {
		return apple_pay;
	}

	public void setApple_pay(String apple_pay) {
		this.apple_pay = apple_pay;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getHead_163() {
		return head_163;
	}

	public void setHead_163(String head_163) {
		this.head_163 = head_163;
	}

	public String getHead_baidu() {
		return head_baidu;
	}

	public void setHead_baidu(String head_baidu) {
		this.head_baidu = head_baidu;
	}

	public String getHead_qq() {
		return head_qq;
	}

	public void setHead_qq(String head_qq) {
		this.head_qq = head_qq;
	}

	public String getHead_google() {
		return head_google;
	}

	public void setHead_google(String head_google) {
		this.head_google = head_google;
	}

	public String getHead_facebook() {
		return head_facebook;
	}

	public void setHead_facebook(String head_facebook) {
		this.head_facebook = head_facebook;
	}

	public String getHead_bing() {
		return head_bing;
	}

	public void setHead_bing(String head_bing) {
		this.head_bing = head_bing;
	}

	public String getPing_patch() {
		return ping_patch;
	}

	public void setPing_patch(String ping_patch) {
		this.ping_patch = ping_patch;
	}

	public String getPing_patchlist() {
		return ping_patchlist;
	}

	public void setPing_patchlist(String ping_patchlist) {
		this.ping_patchlist = ping_patchlist;
	}

	public String getPing_serverlist() {
		return ping_serverlist;
	}

	public void setPing_serverlist(String ping_serverlist) {
		this.ping_serverlist = ping_serverlist;
	}

	public String getPing_lost_patch() {
		return ping_lost_patch;
	}

	public void setPing_lost_patch(String ping_lost_patch) {
		this.ping_lost_patch = ping_lost_patch;
	}

	public String getPing_lost_patchlist() {
		return ping_lost_patchlist;
	}

	public void setPing_lost_patchlist(String ping_lost_patchlist) {
		this.ping_lost_patchlist = ping_lost_patchlist;
	}

	public String getPing_lost_serverlist() {
		return ping_lost_serverlist;
	}

	public void setPing_lost_serverlist(String ping_lost_serverlist) {
		this.ping_lost_serverlist = ping_lost_serverlist;
	}

	public String getTracert_patch() {
		return tracert_patch;
	}

	public void setTracert_patch(String tracert_patch) {
		this.tracert_patch = tracert_patch;
	}

	public String getTracert_patchlist() {
		return tracert_patchlist;
	}

	public void setTracert_patchlist(String tracert_patchlist) {
		this.tracert_patchlist = tracert_patchlist;
	}

	public String getTracert_serverlist() {
		return tracert_serverlist;
	}

	public void setTracert_serverlist(String tracert_serverlist) {
		this.tracert_serverlist = tracert_serverlist;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(String finish_time) {
		this.finish_time = finish_time;
	}

	public String getCustomize_host1() {
		return customize_host1;
	}

	public void setCustomize_host1(String customize_host1) {
		this.customize_host1 = customize_host1;
	}

	public String getCustomize_host2() {
		return customize_host2;
	}

	public void setCustomize_host2(String customize_host2) {
		this.customize_host2 = customize_host2;
	}

	public String getCustomize_host3() {
		return customize_host3;
	}

	public void setCustomize_host3(String customize_host3) {
		this.customize_host3 = customize_host3;
	}

	public String getPing2() {
		return ping2;
	}

	public void setPing2(String ping2) {
		this.ping2 = ping2;
	}

	public String getPing3() {
		return ping3;
	}

	public void setPing3(String ping3) {
		this.ping3 = ping3;
	}

	public String getPing_lost2() {
		return ping_lost2;
	}

	public void setPing_lost2(String ping_lost2) {
		this.ping_lost2 = ping_lost2;
	}

	public String getPing_lost3() {
		return ping_lost3;
	}

	public void setPing_lost3(String ping_lost3) {
		this.ping_lost3 = ping_lost3;
	}

	public String getHead_result() {
		return head_result;
	}

	public void setHead_result(String head_result) {
		this.head_result = head_result;
	}

	public String getHead_result2() {
		return head_result2;
	}

	public void setHead_result2(String head_result2) {
		this.head_result2 = head_result2;
	}

	public String getHead_result3() {
		return head_result3;
	}

	public void setHead_result3(String head_result3) {
		this.head_result3 = head_result3;
	}

	public String getTracert2() {
		return tracert2;
	}

	public void setTracert2(String tracert2) {
		this.tracert2 = tracert2;
	}

	public String getTracert3() {
		return tracert3;
	}

	public void setTracert3(String tracert3) {
		this.tracert3 = tracert3;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getHttp_code() {
		return http_code;
	}

	public void setHttp_code(String http_code) {
		this.http_code = http_code;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPush_time() {
		return push_time;
	}

	public void setPush_time(String push_time) {
		this.push_time = push_time;
	}
	
	public String getClient_dns_ip() {
		return client_dns_ip;
	}

	public void setClient_dns_ip(String client_dns_ip) {
		this.client_dns_ip = client_dns_ip;
	}

	public String getClient_dns_result() {
		return client_dns_result;
	}

	public void setClient_dns_result(String client_dns_result) {
		this.client_dns_result = client_dns_result;
	}

	/**
	 * Builds one flat JSON object from the non-null, unprefixed fields of this record, together
	 * with every props entry. It returns the object's text with escaped slashes restored.
	 */
	public String toJsonStr(){
		
		JSONObject json = new JSONObject();
		// getDeclaredFields returns only this class's own fields, including private and static
		// ones. The Java platform does not specify their order, so the order of the puts is not
		// fixed either.
		Field[] fields = this.getClass().getDeclaredFields();  
        for (Field field: fields) {  
        	// Every field is private, so without this call field.get would throw, and the loop
        	// would stop at the first field.
        	field.setAccessible(true);  
            try {  
            	// The null test comes first, so a null props map is skipped as a whole. The prefix
            	// test also drops the static ign_PREFIX constant, ign_scene and ign_region.
            	if(field.get(this) == null || field.getName().startsWith(ign_PREFIX)){
            		continue;	
            	}
            	// The props map gets special handling: its entries are copied one by one rather
            	// than put as a single value.
            	if("props".equalsIgnoreCase(field.getName())){
            		@SuppressWarnings("unchecked")
					Map<String, String> obj = (Map<String, String>) field.get(this);
					if(obj != null && obj.size()>0){
						Iterator<String> keys = obj.keySet().iterator();
						while(keys.hasNext()){
							String name = keys.next();
							// For example, product "x" with props {"k":"1"} gives the top-level
							// keys "product" and "k". An empty map adds nothing.
							json.put(name, obj.get(name));
						}
					}
            	}else{
            		// Only String fields reach this branch, because both int fields carry the
            		// "ign_" prefix.
            		json.put(field.getName(), field.get(this));  
            	}
            } catch (Exception e) {  
                // Any reflection error is printed and ends the loop. The fields after it are left
                // out, and the JSON built so far is still returned.
                e.printStackTrace();  
                break;  
            }  
        }
		return json.toString().replace("\\/", "/");
	}
	
	/**
	 * Returns a new record with the same non-null field values as this one. Unlike toJsonStr, it
	 * keeps the "ign_" fields, and it gives the copy its own props map.
	 */
	public Document copyOne(){
		Document d = new Document();
		Field[] fields = this.getClass().getDeclaredFields();  
        for (Field field: fields) {  
        	field.setAccessible(true);  
            try {  
            	// Static fields, such as the ign_PREFIX constant, belong to the class, not the copy.
            	if(Modifier.isStatic(field.getModifiers()) || field.get(this) == null){
            		continue;
            	}
            	// The copy gets a new HashMap with the same entries. The keys and values are the
            	// same String objects, and Strings are immutable. If this record's props is null,
            	// the copy keeps its own empty map.
            	if("props".equalsIgnoreCase(field.getName())){
            		@SuppressWarnings("unchecked")
					Map<String, String> obj = (Map<String, String>) field.get(this);
            		// The copy gets a props map of its own.
            		d.setProps(new HashMap<String, String>(obj));
            	}else{
            		// The int fields come back boxed as Integer, so this branch copies ign_scene
            		// and ign_region. They are copied even when their value is zero.
            		if(field.get(this) instanceof Integer)
            			field.set(d, field.getInt(this));
            		// A String is immutable, so setting the same reference on the copy gives the
            		// two records no state that can change under each other.
            		if(field.get(this) instanceof String)
        				field.set(d, field.get(this));
            	}
            } catch (Exception e) {  
                // As in toJsonStr, one failing field stops the loop, and every field after it
                // keeps its default in the returned copy.
                e.printStackTrace();  
                break;  
            }  
        }
		// This return runs even when the loop stopped early, so the copy may hold only part of the
		// fields.
		return d;
	}
	
}
