/*
 * Holds an ordered list of path levels, the first being the project name, and joins prefixes of it
 * with '#' into section keys for lookups from most to least specific.
 */
package eu.belmetia.soapgui.conf;

import java.util.ArrayList;

public class PreferencePath {
	private final static String delimiter="#"; 
	
	private ArrayList<String> path=new ArrayList<String>();
	
	public PreferencePath(String pathLevel){
		add(pathLevel);
	}
	
	public PreferencePath add(String pathLevel){
		path.add(pathLevel);
		return this;
	}
	
	public String getPath(int index){
		String ret="";
		// Joins levels 0 to index, e.g. levels [p, a, b] give getPath(1) = "p#a"; an index past
		// the end yields the full path.
		for (int i=0;i<=index&&i<path.size();i++){
			if (i>0){
				ret+=delimiter;
			}
			ret+=path.get(i);
		}
		return ret;
	}
	
	public String getMaxPath(){
		return getPath(path.size()-1);
	}
	
	public String[] getPathLists(){
		ArrayList<String> list=new ArrayList<String>();
		// Longest prefix first, e.g. p#a#b, p#a, p.
		for (int i=path.size()-1;i>=0;i--){
			list.add(getPath(i));
		}
		return list.toArray(new String[path.size()]);
	}

	public int size() {
		return path.size();
	}

	public String getProjectName() {
		return getPath(0);
	}

}
