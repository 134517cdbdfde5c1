/*
 * Converts between Java values and SQL literal text, and reads typed, null-aware values from
 * Cursor columns. Writers such as quote, bool and oneOrMultipleToString return fragments ready to
 * concatenate into SQL, with absent values given as the bare word null rather than a quoted
 * string. Multivalued text fields are stored with SERIAL_SEP between values, optionally wrapped in
 * SERIAL_OPEN_BRACKET and SERIAL_CLOSE_BRACKET, and parseString and toSetOfString split them back
 * apart.
 */
package com.zallevia.touch.android.utils.database;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.Equipment;
import com.zallevia.touch.domain.ExternalEntity;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.LocationBox;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.CustomDetailDTO;
import com.zallevia.touch.dto.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DBUtils {
	
	public static String SERIAL_SEP=";";
	public static String SERIAL_OPEN_BRACKET="{";
	public static String SERIAL_CLOSE_BRACKET="}";
	
	/**
	 * Blank or null input becomes unquoted null; otherwise the untrimmed text is escaped, so
	 * O'Hara becomes 'O''Hara' and surrounding spaces are kept.
	 */
	public static String quote(String str) {
		if (str == null) {
			return "null";
		}
		String trimStr = str.trim();
		if(trimStr.isEmpty()){
			return "null";
		}
		return DatabaseUtils.sqlEscapeString(str);
	}
	
	public static String enumValue(EntityType mType) {
		if (mType == null) {
			return "null";
		}
		return DatabaseUtils.sqlEscapeString(mType.value);
	}
	
	public static String enumValue(CustomDetailDTO.Condition cond) {
		if (cond == null) {
			return "null";
		}
		return DatabaseUtils.sqlEscapeString(cond.value);
	}  
	
	public static String objectId(String field,CARLDTO ref) {
		// A non-null field wins over ref.id, and when both are absent the result is null.
		return (field!=null)?quote(field):((ref!=null)?quote(ref.id):"null");
	}
	public static String objectTouchId(Equipment ref) {
		return (ref!=null)?quote(ref.idTouch):"null";
	}
	
	/**
	 * Writes TRUE as 1 and FALSE as 0, the form bool(String) reads back; there, any non-null text
	 * other than 1 reads as FALSE.
	 */
	public static String bool(Boolean b) {
		return (b==null)?"null":Boolean.TRUE.equals(b)?"1":"0";
	}
	
	public static Boolean bool(String dbValue) {
		return (dbValue==null)?null:"1".equals(dbValue)?Boolean.TRUE:Boolean.FALSE;
	}
	
	public static Boolean bool(Integer dbValue) {
		return (dbValue==1)?Boolean.TRUE:Boolean.FALSE;
	}
		
	
	public static Boolean getBooleanNullable(Cursor c,int idx){
		// A stored text null is treated like SQL NULL, so both give null here, while getBoolean
		// maps both to FALSE.
		return (c.isNull(idx) || c.getString(idx).equals("null"))?null:bool(c.getString(idx));
	}
	
	public static Boolean getBoolean(Cursor c,int idx){
		return (c.isNull(idx))?Boolean.FALSE:((c.getString(idx).equals("null"))?Boolean.FALSE:bool(c.getString(idx)));
	}
	
	public static String getString(Cursor c,int idx){
		return (c.isNull(idx))?null:c.getString(idx);
	}
	
	public static Integer getInt(Cursor c,int idx){
		return (c.isNull(idx)?null:(c.getInt(idx)));
	}
	public static Long getLong(Cursor c,int idx){
		return (c.isNull(idx)?null:(c.getLong(idx)));
	}
	public static Double getDouble(Cursor c,int idx){
		return (c.isNull(idx)?null:(c.getDouble(idx)));
	}
	
	
	/**
	 * Text containing SERIAL_SEP comes back as a List of its parts, so 1;2 gives [1, 2]. A single
	 * value is read as Double or Long according to clazz, and any other clazz or a NULL column
	 * gives null.
	 */
	public static <T> Object parseString(Cursor cur,String column,Class<T> clazz){
		String str=cur.getString(cur.getColumnIndex(column));
		if(str!=null){
			if(str.contains(DBUtils.SERIAL_SEP)){
				// multivalued: split into a list
				List<String> liste = new ArrayList<String>();
				for(String s:str.split(DBUtils.SERIAL_SEP)){
					liste.add(s);
				}
				return liste;
			}else{
				if(clazz.equals(Double.class)){
					return DBUtils.getDouble(cur, cur.getColumnIndex(column));
				}else 	if(clazz.equals(Long.class)){
					return DBUtils.getLong(cur, cur.getColumnIndex(column));
				}
			}			
		}
		return null;
	}
	
	
	/*
	 * Conversion en un ensemble de String, 
	 * source d'un champ de type texte multivalué
	 */
	public static Set<String> toSetOfString(Object source){
		String[] values=null;
		Set<String> result=null;
		if(source!=null){
			if(source instanceof String){
				// Bracketed text is split on SERIAL_SEP after every bracket character is removed.
				// For example, {a;b} gives {a, b} and {} gives null. Blank items are skipped, but
				// the items that are kept are not trimmed.
				if(((String)source).startsWith(DBUtils.SERIAL_OPEN_BRACKET) && ((String)source).endsWith(DBUtils.SERIAL_CLOSE_BRACKET)){
					//inside
					String tmp=((String)source).replace(DBUtils.SERIAL_OPEN_BRACKET, "").replace(DBUtils.SERIAL_CLOSE_BRACKET, "").trim();
					// if only formating bracket, rmv it
					if(tmp.length()>0){
						values=tmp.split(DBUtils.SERIAL_SEP);
						if(values!=null){
							result=new HashSet<String>();
							for(String item:values){
								if(!item.trim().isEmpty()){
									result.add(item);
								}
							}
						}
					}
				}else{
					// monovalued;
					result=new HashSet<String>();
					result.add(((String)source));
				}
			}else{
				// Double, Long and Boolean become a one-element set holding their toString form;
				// any other type gives null.
				if(source instanceof Double){
					if(source!=null){
						result=new HashSet<String>();
						result.add(Double.toString(((Double)source)));
					}
				}else{
					if(source instanceof Long){
						if(source!=null){
							result=new HashSet<String>();
							result.add(Long.toString(((Long)source)));
						}
					}else{
						if(source instanceof Boolean){
							if(source!=null){
								result=new HashSet<String>();
								result.add(Boolean.toString(((Boolean)source)));
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Domain objects are reduced to their idTouch, and numbers and other types to their string
	 * form. The result then goes through quote, so a Long 42 becomes '42', and a null source or
	 * blank id becomes null.
	 */
	public static String oneOrMultipleToString(Object source){
		String res=null;
		if(source!=null){

			if(source instanceof Item){
				// 1 item
				res=((Item)source).idTouch;
			}else if(source instanceof ExternalEntity){
				// 1 external entity
				res=((ExternalEntity)source).idTouch;
			}else if(source instanceof LocationBox){
				// 1 location (cub)
				res=((LocationBox)source).idTouch;
			}else if(source instanceof Material){
				// 1 material
				res=((Material)source).idTouch;
			}else if(source instanceof Actor){
				// 1 actor
				res=((Actor)source).idTouch;
			}else if(source instanceof Double){
				// simple double 
				res=Double.toString(((Double)source));				
			}else if(source instanceof Long){
				// simple long 
				res=Long.toString(((Long)source));				
			}else{
				// others types as string
				res=source.toString();
			}
		}
		return quote(res);
	}
}
