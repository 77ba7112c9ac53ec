// Stand-in for the platform's MetadataServiceHelper: entity metadata read from metadata/<entity>.json
// on the classpath, as {"displayName": …, "properties": {key: {"displayName": …, "refEntity": …}}}.
package kd.bos.servicehelper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;

public class MetadataServiceHelper {
	private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

	public static MainEntityType getDataEntityType(String entity) {
		return TYPES.computeIfAbsent(entity, MetadataServiceHelper::load);
	}

	private static MainEntityType load(String entity) {
		InputStream in = MetadataServiceHelper.class.getResourceAsStream("/metadata/" + entity + ".json");
		if (in == null) {
			throw new KDBizException("No metadata for entity " + entity);
		}
		try (Scanner scanner = new Scanner(in, "UTF-8")) {
			JSONObject json = JSONObject.parseObject(scanner.useDelimiter("\\A").next());
			JSONObject props = json.getJSONObject("properties");
			Map<String, FieldProp> properties = new HashMap<>();
			for (String key : props.keySet()) {
				JSONObject prop = props.getJSONObject(key);
				properties.put(key, new FieldProp(new LocaleString(prop.getString("displayName")),
						prop.getString("refEntity")));
			}
			return new MainEntityType(new LocaleString(json.getString("displayName")), properties);
		}
	}
}
