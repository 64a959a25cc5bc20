/*
 * Wraps six private SharedPreferences files, opened once in the constructor, behind a process-wide
 * instance from getInstance. Callers choose a file by passing its file name as the type string to
 * add, remove, removeAll or isExistPref, which dispatch through if-else chains. String values go
 * to the radius, search memory, list line and search keywords files, and booleans go to the GPS
 * and 3G files. Writes use commit(), so they reach disk before the call returns. Typed getters
 * read a file's whole map or single known keys.
 */
package com.calvirio.kr.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;

public class AppDataPreference {

	/**
	 * Single shared instance, created on the first getInstance call and kept for the life of the
	 * process.
	 */
	private static AppDataPreference mAppDataPreference;
	
	private SharedPreferences mPreferenceRadiusValue = null;
	private SharedPreferences mPreferenceSearch = null;
	private SharedPreferences mPreferenceList = null;
	private SharedPreferences mPreferenceGps = null;
	private SharedPreferences mPreference3g = null;
	private SharedPreferences mPreferenceSearchKeywords = null;
	
	/**
	 * Editor shared by add, remove and removeAll; each of these methods reassigns it from the file
	 * its type selects before putting, removing or clearing.
	 */
	private Editor editor = null;
	
	/**
	 * Each file name here is also the type string the other methods compare against, so renaming a
	 * file means changing both places.
	 */
	public AppDataPreference(Context context) {
		
		mPreferenceRadiusValue = context.getSharedPreferences("AppRadiusValue", Activity.MODE_PRIVATE);
		mPreferenceSearch = context.getSharedPreferences("SearchMemory", Activity.MODE_PRIVATE);
		mPreferenceList = context.getSharedPreferences("ListLineValue", Activity.MODE_PRIVATE);
		mPreferenceGps = context.getSharedPreferences("AppGpsCheck", Activity.MODE_PRIVATE);
		mPreference3g = context.getSharedPreferences("3gAvailable", Activity.MODE_PRIVATE);
		mPreferenceSearchKeywords = context.getSharedPreferences("SearchKeywords", Activity.MODE_PRIVATE);

	}
	
	/**
	 * Double-checked creation under the class lock: only the first call's context opens the files,
	 * and later ctx arguments are ignored once the instance exists.
	 */
	public static AppDataPreference getInstance(Context ctx) {
		if(mAppDataPreference == null) {
			synchronized (AppDataPreference.class) {
				if(mAppDataPreference == null) {
					mAppDataPreference = new AppDataPreference(ctx);
				}
			}
		}
		
		return mAppDataPreference;
	}
	
	/**
     * 프리퍼런스 저장
     * @param type: Preference 형태 
     * @param key: 키값
     * @param val: 저장 데이터 
     * @return
     */
    public boolean add(String type, String key, String val) {
    	
    	// type must be non-null because equals is called on it; only these four string-valued
    	// files are matched here.
    	if (type.equals("AppRadiusValue")) {
            editor = mPreferenceRadiusValue.edit();
    	} 
    	else if (type.equals("SearchMemory")) {
    		editor = mPreferenceSearch.edit();
    	}
    	else if (type.equals("ListLineValue")) {
    		editor = mPreferenceList.edit();
    	}
    	else if (type.equals("SearchKeywords")) 
    	{
    		editor = mPreferenceSearchKeywords.edit();
    	}
    	
        if (editor != null) {
            editor.putString(key, val);
            // true means an editor was available; the boolean returned by commit() is not what is
            // reported.
            editor.commit();
            return true;
        } else {
            return false;
        }
    }
    
    public boolean add(String type, String key, boolean val) {
    	
    	// Boolean flags go only to the GPS and 3G files; the string-valued files are not matched
    	// here.
    	if (type.equals("AppGpsCheck")) {
            editor = mPreferenceGps.edit();
    	} 
    	else if (type.equals("3gAvailable")) {
    		editor = mPreference3g.edit();
    	}

        if (editor != null) {
            editor.putBoolean(key, val);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }
    
    
    
    /**
     * 단일 프리퍼런스 제거
     * @param type: Preference 형태
     * @param key: 키 값  
     * @return
     */
    public boolean remove(String type, String key) {

        // All six files are matched here, so a single key can be removed from either the string or
        // the boolean stores.
        if (type.equals("AppRadiusValue")) {            
            editor = mPreferenceRadiusValue.edit();
        } 
        else if (type.equals("SearchMemory")) {
        	editor = mPreferenceSearch.edit();
        }
        else if (type.equals("ListLineValue")) {
        	editor = mPreferenceList.edit();
        }
        
        else if (type.equals("AppGpsCheck")) {
        	editor = mPreferenceGps.edit();
        }
        
        else if (type.equals("3gAvailable")) {
            editor = mPreference3g.edit();
        }
        else if (type.equals("SearchKeywords")) {
            editor = mPreferenceSearchKeywords.edit();
        }

        if (editor != null) {
            editor.remove(key);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * 프리퍼런스 전체 제거 
     * @param type
     * @return
     */
    public boolean removeAll(String type) {

        if (type.equals("AppRadiusValue")) {
            editor = mPreferenceRadiusValue.edit();
        } 
        else if (type.equals("SearchMemory")) {
        	editor = mPreferenceSearch.edit();
        }
        else if (type.equals("ListLineValue")) {
        	editor = mPreferenceList.edit();
        }
        else if (type.equals("AppGpsCheck")) {
        	editor = mPreferenceGps.edit();
        }
        else if (type.equals("3gAvailable")) {
            editor = mPreference3g.edit();
        }
        else if (type.equals("SearchKeywords")) {
            editor = mPreferenceSearchKeywords.edit();
        }
        
        if (editor != null) {
            // clear() drops every key of the chosen file, not just one entry.
            editor.clear();
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * 프리퍼런스 유무 체크
     *
     * @param type: Preference 형태
     *
     * @return
     */
    public boolean isExistPref(String type) {
        Map<String, ?> m = null;
        boolean result = false;


        // Returns true only when the chosen file holds at least one entry; an unmatched type
        // leaves result false.
        if (type.equals("AppRadiusValue")) {
            m = mPreferenceRadiusValue.getAll();
            if (!m.isEmpty()) {
                result = true;
            }
        } else if (type.equals("SearchMemory")) {
            m = mPreferenceSearch.getAll();
            if (!m.isEmpty()) {
                result = true;
            }
        } else if (type.equals("ListLineValue")) {
            m = mPreferenceList.getAll();
            if (!m.isEmpty()) {
                result = true;
            }
        } else if (type.equals("AppGpsCheck")) {
            m = mPreferenceGps.getAll();
            if (!m.isEmpty()) {
                result = true;
            }
        } else if (type.equals("3gAvailable")) {
            m = mPreference3g.getAll();
            if (!m.isEmpty()) {
                result = true;
            }
        } else if (type.equals("SearchKeywords")) {
            m = mPreferenceSearchKeywords.getAll();
            if (!m.isEmpty()) {
                result = true;
            }
        }

        return result;
    }

	
    /**
     * 거리정보 저장값 Return  
     */
    public Map<String, ?> getRadiusPref(){
    	return this.mPreferenceRadiusValue.getAll();
    }

    public String getRadiusPrefString(){
        // Reads the single key "radiusValue" and returns null when it was never stored.
        return this.mPreferenceRadiusValue.getString("radiusValue", null);
    }


    /**
     * 검색키워드 저장값 Return  
     */
    public Map<String, ?> getSearch(){
    	return this.mPreferenceSearch.getAll();
    }
    
    /**
     * 리스트 라인 저장값 Return  
     */
    public Map<String, ?> getLineCount(){
    	return this.mPreferenceList.getAll();
    }
    
    /**
     * Exposes the underlying files directly so callers can read keys that the typed getters do not
     * cover.
     */
    public SharedPreferences getmPreferenceList() {
        return mPreferenceList;
    }

    public SharedPreferences getmPreferenceRadiusValue() {
        return mPreferenceRadiusValue;
    }

    public SharedPreferences getmPreferenceSearch() {
        return mPreferenceSearch;
    }

    public SharedPreferences getmPreferenceGps() {
        return mPreferenceGps;
    }

    @Deprecated
    public boolean getGps_Check(){
    	// Reads the key "gps" from the GPS file and returns false when it is absent.
    	return getmPreferenceGps().getBoolean("gps", false);
    }

    public Map getSearchKeywords() {
        return mPreferenceSearchKeywords.getAll();
    }

    public int getSearchKeywordsSize() {
        // Counts every entry in the keywords file, whatever its key.
        return mPreferenceSearchKeywords.getAll().size();
    }

}
