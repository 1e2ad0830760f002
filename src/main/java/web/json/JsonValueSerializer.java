/*
 * fastjson serializer that writes a springfox Json object's value() string straight to the output,
 * so already-rendered JSON is embedded raw rather than quoted; any other object type fails the
 * cast.
 */
package web.json;

import java.lang.reflect.Type;

import springfox.documentation.spring.web.json.Json;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

public class JsonValueSerializer implements ObjectSerializer {

    public static final JsonValueSerializer INSTANCE = new JsonValueSerializer();

    @Override
    public void write(JSONSerializer generator, Object object, Object fieldName, Type fieldType, int features) {
        generator.getWriter().write(((Json) object).value());
    }
}
