/*
 * Builds a tree of AndroidResData objects from an XML resource. inflate opens the parser and
 * closes it in every case, parseTree walks the start tags, and createInstance turns each tag name
 * into an object through that class's (Context, AttributeSet) constructor. Unqualified tag names
 * are resolved in this class's own package, and constructors found by reflection go into a static
 * cache shared by all inflaters. Each new element is attached to its enclosing element when that
 * is a group, and the root element is returned as the caller's group type.
 */
package com.fenvaro.photos.selrolia;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AndroidResDataInflater<T extends AndroidResDataGroup> {
    private static final String packageName;
    private static final Pattern classNamePattern;
    private static final Class<?>[] constructorParamTypes;
    private static final HashMap<String, Constructor<?>> constructorCache;

    private final Context context;

    static {
        Package pkg = Objects.requireNonNull(AndroidResDataInflater.class.getPackage());
        packageName = pkg.getName();
        // Names starting with two dot-separated letter segments count as qualified. "LutFilter"
        // does not match and becomes "com.fenvaro.photos.selrolia.LutFilter".
        classNamePattern = Pattern.compile("^([a-zA-Z]+[.][a-zA-Z]+)[.]*.*");
        // Every inflatable class must declare a public constructor with exactly these parameters,
        // because getConstructor only finds public ones.
        constructorParamTypes = new Class[]{Context.class, AttributeSet.class};
        // Keyed by fully qualified class name and never cleared, so each class is looked up once
        // per process.
        constructorCache = new HashMap<>();
    }

    public AndroidResDataInflater(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    private <V extends AndroidResDataGroup<T>> V parseTree(final XmlPullParser parser) {
        // One AttributeSet view of the parser is shared by every element and always reflects the
        // current tag, so each constructor must read its attributes while it runs.
        final AttributeSet attrs = Xml.asAttributeSet(parser);
        // Index i holds the most recent element seen at depth i + 1, which is the path from the
        // root to the current tag.
        final List<AndroidResData> stack = new ArrayList<>();
        final Object[] initargs = new Object[]{context, attrs};

        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();
                final AndroidResData newElement = createInstance(name, initargs);
                // Example: the root at depth 1 fills index 0; a child at depth 2 is appended at
                // index 1 with parent index 0; its sibling at depth 2 overwrites index 1 and still
                // gets index 0 as parent. Stale deeper entries are never read, because a tag at
                // depth d only looks at index d - 2, which its open ancestor has just set. A child
                // whose parent is not a group is created but left out of the tree.
                final int depth = parser.getDepth();

                // 将解析拿到的新元素进行堆栈更新
                if (depth > stack.size()) {
                    stack.add(newElement);
                } else {
                    stack.set(depth - 1, newElement);
                }

                // 不是根元素则将其添加至父元素
                if (depth > 1 && (stack.get(depth - 2) instanceof AndroidResDataGroup)) {
                    ((AndroidResDataGroup) stack.get(depth - 2)).addChild(newElement);
                }
            }

            // 解析结束则返回根元素
            if (stack.isEmpty()) {
                // An empty stack means the document had no start tag at all.
                throw new InflateException("No root element found");
            }

            // The cast is checked against V's bound, so a root class that is not an
            // AndroidResDataGroup throws ClassCastException here.
            return (V) stack.get(0);

        } catch (IOException | XmlPullParserException ex) {
            // The position description adds where in the XML the parse failed.
            final InflateException ie = new InflateException(parser.getPositionDescription(), ex);
            throw ie;
        }
    }

    private AndroidResData createInstance(String name,
                                          Object[] params
    )
    {
        // 确保元素名/类名具备包名部分
        if (!classNamePattern.matcher(name).matches()) {
            name = packageName + '.' + name;
        }

        // 新建xml元素对应的对象实例(优先使用构造器缓存)
        final HashMap<String, Constructor<?>> cache = constructorCache;
        Constructor<?> constructor = cache.get(name);

        try {
            if (constructor == null) {
                // Class not found in the cache, see if it's real, and try to add it
                Class<?> clazz = context.getClassLoader().loadClass(name);
                constructor = clazz.getConstructor(constructorParamTypes);
                cache.put(name, constructor);
            }
            // An exception thrown inside the constructor arrives wrapped in
            // InvocationTargetException and is handled by the generic catch below.
            return (AndroidResData) constructor.newInstance(params);

        } catch (NoSuchMethodException e) {
            throw new InflateException("Error inflating class " + name, e);

        } catch (ClassNotFoundException e) {
            throw new InflateException("No such class: " + name, e);

        } catch (Exception e) {
            e.printStackTrace();
            throw new InflateException("While create instance of" + name, e);
        }
    }

    public <V extends AndroidResDataGroup<T>> V inflate(int xmlId) {
        // Resources.getXml throws before the try for an unknown id, so in that case there is no
        // parser to close.
        final XmlResourceParser parser = context.getResources().getXml(xmlId);
        try {
            return parseTree(parser);
        } finally {
            parser.close();
        }
    }
}
