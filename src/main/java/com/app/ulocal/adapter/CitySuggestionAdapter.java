/*
 * Suggests city names for an autocomplete field by filtering the original item list against the
 * typed text, ignoring case. performFiltering builds a fresh list with no duplicates: first the
 * names that start with the text, sorted, then the names that only contain it, sorted separately.
 * publishResults copies that list into finaList, which getCount and getItem read. When nothing
 * matches, finaList keeps its previous contents and the data set is invalidated instead.
 */
package com.app.ulocal.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.app.ulocal.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;

public class CitySuggestionAdapter extends ArrayAdapter<String> implements Filterable {
		
		ArrayList<String> allItems =new ArrayList<String>();
		ArrayList<String> orig=new ArrayList<String>();
		ArrayList<String> itemsWithSubStringList =new ArrayList<String>();
		 /**
		  * finaList is what the view shows. It starts as a copy of the constructor items and is
		  * replaced by each non-empty filter result.
		  */
		 private ArrayList<String> finaList = new ArrayList<String>(); 
		public CitySuggestionAdapter(Context context, int textViewResourceId,ArrayList<String> items) {	            
			super(context, textViewResourceId, items);
			// orig keeps a reference to the caller's list, so changes to that list are seen by the
			// next filter pass. finaList holds its own copy.
			orig=items;	            
			finaList.addAll(items); 
		}

		@Override
		public int getCount() {
			return finaList != null ? finaList.size() : 0;
		}

		@Override
		public String getItem(int arg0) {
			// Returns "" when there are no suggestions; an out-of-range index on a non-empty list
			// still throws.
			return finaList.size() > 0 ? finaList.get(arg0) : "";
		}
		    
		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
		        @SuppressLint("DefaultLocale") 
		        @Override
	        	protected FilterResults performFiltering(CharSequence constraint) {
	        		
	        		 if(constraint!=null){
	 	            	Log.d("Constraints",constraint.toString()+" "+orig.size());
	 	            }
	        		FilterResults oReturn = new FilterResults();
	        		int counters=0;
	        		// A null constraint leaves the results empty with count 0, which
	        		// publishResults handles as "no match".
	        		if (constraint != null) {
	        			Logger.debug(">>>>>>>>>>>constraint not null" + constraint);
	        			allItems = new ArrayList<String>();
	        			itemsWithSubStringList = new ArrayList<String>();
	        			
	        	        if (orig != null && orig.size() > 0) {
	        	            for (int i = 0; i < orig.size(); i++) {
	        	                String temp=orig.get(i).toUpperCase();
	        	                // Both sides are upper-cased before comparing. Typing "sa" puts
	        	                // "Salem" and "San Jose" in this first group, while "Pasadena"
	        	                // only contains "SA" and waits for the second loop.
	        	                if (temp.startsWith(constraint.toString().toUpperCase())){
	        	                	if(!allItems.contains(orig.get(i)))
	        	                	{	        	                	
	        	                		allItems.add(orig.get(i));
	        	                		// Re-sorting after each add keeps the group in natural
	        	                		// String order, which is case-sensitive.
	        	                		Collections.sort(allItems);
	        	                		counters++;
	        	                	}
	        	                }
	        	            }
	        	            for (int i = 0; i < orig.size(); i++) {
	        	                String temp=orig.get(i).toUpperCase();	        	                
	        	                if (temp.contains(constraint.toString().toUpperCase())){
	        	                	// Prefix matches are excluded here, so no name lands in both
	        	                	// groups.
	        	                	if(!temp.startsWith(constraint.toString().toUpperCase())){
	        	                		if(!itemsWithSubStringList.contains(orig.get(i)))
	        		                	{
	        		                		itemsWithSubStringList.add(orig.get(i));
	        		                		Collections.sort(itemsWithSubStringList);
	        		                		counters++;
	        		                	}
	        	                	}
	        	                	
	        	                		                		
	        	                }
	        	                
	        	            }
	        	            // The prefix group comes first and the substring group follows, so for
	        	            // "sa" the result is Salem, San Jose, Pasadena.
	        	            allItems.addAll(itemsWithSubStringList);//add sorted items having sub string to list having starts with
	        	        }
	        			
	        	        Log.d("REsult size:",String.valueOf(allItems.size()) +" counters "+counters);
	        	        // counters grows only when a name is added to either group, so it is zero
	        	        // exactly when both groups are empty.
	        	        if(counters==0)
	        	        	allItems.clear();//clearing allItems when no result found
	        	        if(!allItems.isEmpty())
	        	        	Logger.debug(" "+allItems.get(0));
	        	        // Each pass fills lists of its own, so the list handed to publishResults is not
	        	        // changed by a later pass; publishResults copies it into finaList.
	        	        oReturn.values = allItems;
	        	        oReturn.count = allItems.size();
	        		}

		            return oReturn;
		        }

	        	@SuppressWarnings("unchecked")
				@Override
		        protected void publishResults(CharSequence constraint, FilterResults results) {
	        		// A result with count 0 leaves finaList untouched, and the view is told its
	        		// data is invalid rather than emptied.
	        		if (results != null && results.count > 0) {
	        			finaList.clear();
	        			finaList.addAll((ArrayList<String>) results.values);
	        			Logger.debug(">>>>>>>>>>>notifyDataSetChanged");
	        			try {
							notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}

	        		}else {
						notifyDataSetInvalidated();
					}
		        }
		    };

		    return filter;
		}
	}
