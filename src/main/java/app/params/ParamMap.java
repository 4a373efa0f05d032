/*
 * A string-keyed parameter map backed by a HashMap. Equality and hash code delegate to that map,
 * and toString joins entries as key=value separated by spaces, in the map's iteration order.
 */
package app.params;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ParamMap{
    private HashMap<String,Object> values;

    public ParamMap(){
        this.values=new HashMap<>(8);
    }

    public String getString(String k){
        // Returns the value's toString, or null when the key is missing or mapped to null.
        return this.values.get(k)!=null?this.values.get(k).toString():null;
    }

    public void put(String k,String v){
        this.values.put(k,v);
    }

    public int size(){
        return this.values.size();
    }

    /**
     * Returns the map's live entry set, so removals through it change this map.
     */
    public Set<Map.Entry<String,Object>> entries(){
        return values.entrySet();
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ParamMap){
            return values.equals(((ParamMap)o).values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder b=new StringBuilder();
        for(String k:this.values.keySet()){
            String v= this.getString(k);
            if(b.length()>0){
                b.append(" ");
            }
            b.append(k+"="+v);
        }
        return b.toString();
    }
}
