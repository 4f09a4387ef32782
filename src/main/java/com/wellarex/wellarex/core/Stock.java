/*
 * Stores and reads string values in three private SharedPreferences files: provider_space,
 * visite_space and time_space. The activities keep provider, password and statutligne in
 * provider_space, and the data of the current visit in visite_space. Each getter returns an empty
 * string for a missing key, each update writes one key with apply, and each supprime method clears
 * a whole file.
 */
package com.wellarex.wellarex.core;

import android.content.Context;
import android.content.SharedPreferences;

public class Stock {
    /**
     * Any Context works; it is only used to open the preference files by name on each call.
     */
    Context context;
    public Stock(Context context){
        this.context = context;
    }

    /**
     * Returning an empty string rather than null lets callers such as
     * getFetch("statutligne").equals("bloque") run with no null check.
     */
    public String getFetch(String key){

        SharedPreferences sharedPreferences = context.getSharedPreferences("provider_space",context.MODE_PRIVATE);
        String space = sharedPreferences.getString(key,"");
        return space;
    }

    public void updateSpace(String key, String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("provider_space",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        // apply makes the new value readable at once through getString and writes it to disk in
        // the background, without reporting any failure.
        editor.apply();
    }

    public void updateVisite(String key, String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("visite_space",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.apply();
    }

    /**
     * Removes every key in visite_space, not just one visit value.
     */
    public void supprimeVisite(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("visite_space",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public void supprimeSpace(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("provider_space",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public String fetchVisite(String key){

        SharedPreferences sharedPreferences = context.getSharedPreferences("visite_space",context.MODE_PRIVATE);
        String space = sharedPreferences.getString(key,"");
        return space;
    }

    //surveillance TIME
    public String fetchTime(String key){

        SharedPreferences sharedPreferences = context.getSharedPreferences("time_space",context.MODE_PRIVATE);
        String space = sharedPreferences.getString(key,"");
        return space;
    }

    public void supprimeTime(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("time_space",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public void updateTime(String key, String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("time_space",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.apply();
    }
}
