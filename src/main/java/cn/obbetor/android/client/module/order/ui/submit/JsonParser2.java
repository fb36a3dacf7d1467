/*
 * Rewrites the keys of a parsed fastjson tree from underscore style to camel case, in place and at
 * every depth. parse reads the text with JSON.parse and then walks the result: arrays element by
 * element, objects key by key. Any other value is left as it is.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Set;

public class JsonParser2 {

	public static final void convertKeysToCamelCase(Object object) {
		if (object instanceof JSONArray) {
			for (Object item : (JSONArray) object) {
				convertKeysToCamelCase(item);
			}
		} else if (object instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) object;
			Set<String> keys = jsonObject.keySet();
			// Keys are removed and added inside the loop, so it iterates over a copied array
			// rather than the live key set.
			String[] keyArray = keys.toArray(new String[keys.size()]);
			for (String key : keyArray) {

				Object value = jsonObject.get(key);

				// replace key
				String[] parts = key.split("_");
				// A key with no underscore splits into one part and keeps its name, and so does
				// "name_", because split drops trailing empty parts.
				if (parts.length > 1) {
					StringBuilder sb = new StringBuilder();

					for(int i=0; i<parts.length; i++){
						String part = parts[i];

						// Empty parts from leading or doubled underscores are skipped: "_id"
						// becomes "Id" and "a__b" becomes "aB".
						if("".equals(part)){
							continue;
						}

						if(i==0){
							sb.append(part);
						}
						else{
							char first = part.charAt(0);
							// Only ASCII a to z are upper-cased, by subtracting 32 ('p' 112
							// becomes 'P' 80). Other first characters are kept, so "user_2nd"
							// becomes "user2nd".
							if (first >= 97 && first <= 122) {
								sb.append(String.valueOf((char) (first - 32)));

								if (part.length() > 1) {
									sb.append(part.substring(1));
								}
							} else {
								sb.append(part);
							}
						}
					}
					jsonObject.remove(key);
					// If the camel-case name already exists on the object, put replaces that
					// entry's value.
					jsonObject.put(sb.toString(), value);
				}
				convertKeysToCamelCase(value);

			}
		}
	}

	public static final Object parse(String jsonStr) {
		Object json = JSON.parse(jsonStr);
		convertKeysToCamelCase(json);
		return json;
	}

}
