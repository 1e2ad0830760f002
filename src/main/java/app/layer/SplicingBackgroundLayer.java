/*
 * Paints the background of a splicing layer and saves its settings to JSON and reads them back.
 * parseLayers reads a PARAMS object into the color, template, image and padding fields, loads an
 * asset bitmap through setBackgroundPath, and returns at most one ChildLayer built from the chosen
 * path or URI; serialize writes the same keys back. On each call, draw picks one fill from these
 * fields. In template mode it is plain white; otherwise it is a color, a tiled asset bitmap, a
 * drawable delivered through accept, or the color as a fallback. The gesture callbacks all return
 * false or do nothing, so the layer never consumes touches.
 */
package app.layer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.resources.EditorConfig;
import common.util.BitmapConsumer;
import common.util.ConfigModel;
import common.util.ParseContext;
import editor.splicing.ChildLayer;
import geometry.RectConstants;
import gesture.GestureInfo;
import media.AnimatedDrawable;
import device.navigation.BitmapLoader;

public class SplicingBackgroundLayer extends AbstractLayer<ConfigModel, List<ChildLayer>>
		implements BitmapConsumer<Drawable> {

	private final String name = "SplicingBackgroundLayer";

	private Context context;
	private int color = Color.WHITE;
	private int state = 0;

	private String uri;
	private String path;
	private boolean showColor = true;
	private boolean customImage = false;
	private float scale = 1;
	/**
	 * Destination rectangle for the drawable set in accept; draw stretches an AnimatedDrawable
	 * frame into it.
	 */
	private RectF bounds3;
	private Drawable drawable;
	private int fillMode = -1;
	private int sampling = 1;
	private Paint paint;

	private Matrix imageMatrix;
	private Matrix tempMatrix;
	private AssetManager assets;
	private boolean parsed = false;//是否参与解析
	private boolean hasParams = false;//是否有参数
	/**
	 * Tiled fill loaded from assets by setBackgroundPath; it is kept when a later path is empty.
	 */
	private Bitmap backgroundBitmap;
	private boolean useTemplates = false;
	/**
	 * Layer area with paddingTop trimmed off the bottom, refreshed in onBoundsChanged.
	 */
	private final RectF contentRect = new RectF(RectConstants.DEFAULT_RECT);
	private String backgroundPath = "";//背景模板路径
	private int imageSize = 3;
	private float paddingTop = 0;
	private float bottomHeight = 0;//底部高度

	/**
	 * The child receives this layer through setUseTemplates, so it can read this background's
	 * state.
	 */
	public ChildLayer createChildLayer(String path) {
		ChildLayer layer = new ChildLayer(getContext(),path);
		layer.setUseTemplates(this);
		return layer;
	}

	public SplicingBackgroundLayer(Context context, EditorConfig conf) {
		super(context, conf);
		this.context = context;
		paint = new Paint();
		
		paint.setStrokeWidth(2);
		imageMatrix = new Matrix();
		tempMatrix = new Matrix();
		assets = context.getAssets();
	}

	/**
	 * Builds a cover fit: the scale makes the bitmap fill the layer on both axes and centres the
	 * overflow. For a 200x100 bitmap in a 100x100 layer, 200*100 > 100*100, so the scale is 1 and
	 * rX = (100-200)*0.5 = -50, cropping 50 px per side.
	 */
	private void fitBitmapMatrix(Bitmap bitmap) {
		if (imageMatrix != null) {
			float rH,rW,rX,rY;
			
			float bW = bitmap.getWidth();
			float bH = bitmap.getHeight();
			float iW = getWidth();
			float iH = getHeight();
			
			if (bW*iH>iW*bH) {
				rH = iH / bH;
				rW = rH;
				rX = (iW-bW*rW)*.5f;
				rY = 0;
			} else {
				rW = iW / bW;
				rH = rW;
				rX = 0;
				rY = (iH-bH*rH)*.5f;
			}
			
			float vX = iW *.5f;
			float vY = iH *.5f;
			// The origin equals the view centre, so vX-oX and vY-oY are zero and the translation
			// is just rX, rY.
			float oX = vX;
			float oY = vY;
			float tX = rX + (vX-oX);
			float tY = rY + (vY-oY);
			
			imageMatrix.reset();
			imageMatrix.setScale(rW,rH);
			// Rounding the offset to whole pixels keeps bitmap edges on pixel boundaries.
			imageMatrix.postTranslate(Math.round(tX),Math.round(tY));
			
			RectF src = new RectF();
			RectF dst = new RectF();
			if(bounds3!= null) {
				src.set(bounds3);
				imageMatrix.mapRect(dst,src);
			}
		}
	}

	@Override
	public void accept(Drawable drawable) {
		this.drawable = drawable;
		if (this.drawable != null) {
			if (this.drawable instanceof BitmapDrawable) {
				bounds3 = new RectF(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
			} else if (this.drawable instanceof AnimatedDrawable) {
				AnimatedDrawable img = (AnimatedDrawable)this.drawable;
				// An animated drawable with a frame is mapped onto the whole layer; without a
				// frame, bounds3 is not changed.
				if (img.getBitmap() != null)
					bounds3 = new RectF(0, 0, getWidth(),getHeight());
			}else{
				bounds3 = new RectF(drawable.copyBounds());
			}

		}
		notifyChanged();
	}

	@Override
	public void draw(Canvas canvas) {
		// The order sets the priority: showColor wins over the tiled bitmap, which wins over the
		// drawable; the plain color is the last fallback.
		if(!useTemplates) {//无背景模板模式
			paint.setColor(color);

			if (showColor) {
				// The fill extends by bottomHeight below the layer height, covering the extra
				// bottom strip.
				canvas.drawRect(0, 0, getWidth(), getHeight() + bottomHeight, paint);
			} else if (backgroundBitmap != null) {

				// A new BitmapDrawable wraps the same bitmap on each draw call so that REPEAT
				// tiling applies.
				BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), backgroundBitmap);

				// 重复拉伸
				bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				// 设置抖动
				bitmapDrawable.setDither(true);
				// 设置图片显示范围
				bitmapDrawable.setBounds(0, 0, (int) getWidth(), (int) (getHeight()- paddingTop + bottomHeight));
				// 绘制到画布
				bitmapDrawable.draw(canvas);
			} else if (drawable != null) {
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					fitBitmapMatrix(bitmap);
					// The matrix is rebuilt right before drawing, so size changes are picked up on
					// every frame.
					canvas.drawBitmap(bitmap, imageMatrix, paint);
				} else if (drawable instanceof AnimatedDrawable) {
					AnimatedDrawable dr = (AnimatedDrawable) drawable;
					Bitmap bitmap = dr.getBitmap();
					if(bitmap != null) {
						if (bounds3 == null)
							bounds3 = new RectF(0, 0, getWidth(), getHeight());
						// A null source rect draws the whole frame, stretched to bounds3 without
						// keeping its aspect ratio.
						canvas.drawBitmap(bitmap, null, bounds3, paint);
					}
				} else {
					canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
				}
			} else {
				canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			}
		}else {//有背景模板模式，使用统一的底色
			paint.setColor(Color.WHITE);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

		}
	}


	/**
	 * Returns null when the object or its PARAMS is missing. Otherwise it returns a list that is
	 * empty when the selected path or URI is null.
	 */
	public List<ChildLayer> parseLayers(JSONObject object, ParseContext parseContext) {
		if(object != null){
			this.parsed = true ;
			JSONObject param = object.getJSONObject("PARAMS");
			if(param != null) {
				hasParams = true;
				// fastjson's value getters return false, 0 or 0f for absent keys, so missing
				// entries reset these fields.
				showColor = param.getBooleanValue("SHOW_COLOR");
				path = param.getString("PATH");
				color = param.getIntValue("COLOR");
				customImage = param.getBooleanValue("CUSTOM_IMAGE");
				scale = param.getFloatValue("SCALE");
				uri = param.getString("URI");

				useTemplates = param.getBooleanValue("IsUseTemplates");
				imageSize = param.getIntValue("ImageSize");
				bottomHeight = param.getFloatValue("BottomHeight");
				// This loads the asset bitmap during parsing; a null or empty path keeps any
				// bitmap loaded earlier.
				setBackgroundPath(param.getString("BackgroundPath"));

				String pathOrUri = null;
				// CUSTOM_IMAGE decides which of PATH and URI becomes the child's source.
				if (customImage) {
					pathOrUri = path;
				} else {
					pathOrUri = uri;
				}
				paddingTop  = param.getFloatValue("PaddingTop");

				List<ChildLayer> list = new ArrayList<ChildLayer>();
				if (pathOrUri != null) {
					ChildLayer child = createChildLayer(pathOrUri);
					list.add(child);
				}

				return list;
			}

		}
		return null ;
	}

	/**
	 * Assigns the path even when it is empty, so serialize writes back what was set.
	 */
	public void setBackgroundPath(String backgroundPath) {
		this.backgroundPath = backgroundPath;
		if (!TextUtils.isEmpty(backgroundPath)) {
			backgroundBitmap = BitmapLoader.loadFromAssets(assets, backgroundPath);
		}
		notifyChanged();
	}

	public void setColor(int color) {
		// Choosing a color clears customImage, so a later parse-free serialize records the color
		// mode.
		customImage = false;
		this.color = color;
		notifyChanged();
	}

	public void setColorString(String color) {
		customImage = false;
		// Color.parseColor throws IllegalArgumentException for a string it cannot read, leaving
		// color unchanged.
		this.color = Color.parseColor(color);
		notifyChanged();
	}

	/**
	 * Unlike setColor, this setter does not call notifyChanged.
	 */
	public void setShowColor(boolean showColor) {
		this.fillMode = 0;
		this.showColor = showColor;
	}

	@Override
	public void serialize (JsonWriter json) throws IOException {
		json.beginObject();
		{
			json.name("LAYER");
			json.value(getTypeName());
			
			json.name("PARAMS");
			json.beginObject();
			{
				
				// URI and PATH are written only when set; every other key is always written.
				if(uri!=null){
					json.name("URI");
					json.value(uri);
				}
				
				if(path!=null) {
					json.name("PATH");
					json.value(path.toString());
				}
				
				json.name("COLOR");
				json.value(color);
				
				json.name("SHOW_COLOR");
				json.value(showColor);
				
				json.name("CUSTOM_IMAGE");
				json.value(customImage);
				
				json.name("SCALE");
				json.value(scale);
				
				// WIDTH and HEIGHT are written, but parseLayers does not read them back.
				json.name("WIDTH");
				json.value(getWidth());
				
				json.name("HEIGHT");
				json.value(getHeight());

				json.name("IsUseTemplates");
				json.value(useTemplates);

				json.name("ImageSize");
				json.value(imageSize);

				json.name("PaddingTop");
				json.value(paddingTop);

				json.name("BackgroundPath");
				// A null backgroundPath is written as a JSON null.
				json.value(backgroundPath);

				json.name("BottomHeight");
				json.value(bottomHeight);
			}
			json.endObject();
		}
		json.endObject();
	}

	public void setAlpha(int alpha) {
	}

	@Override
	public int getState() {
		return state;
	}


	@Override
	public boolean onBoundsChanged(RectF oldBounds, RectF newBounds,
									RectF unionBounds, boolean changed) {
		super.onBoundsChanged(oldBounds, newBounds, unionBounds, changed);
		// With parsed params, the content area drops paddingTop from the bottom of the old bounds;
		// for bounds 0,0,500,800 and padding 40, it becomes 0,0,500,760.
		if(hasParams) {
			contentRect.set(oldBounds.left, oldBounds.top, oldBounds.right, oldBounds.bottom - paddingTop);
		} else  {
			contentRect.set(oldBounds);
		}
		// Returning false reports that the layer did not take over the bounds change.
		return false;
	}

	@Override
	public void release() {
	}

	public String getTypeName() {
		// This type name is the value serialize writes under LAYER.
		return "SPLICING_BACKGROUND";
	}

	@Override
	public int getLayerType() {
		return 0;
	}

	@Override
	public ConfigModel createPreview() {
		return null;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		return false;
	}

	@Override
	public boolean onScale(ScaleGestureDetector gesture) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean consumeEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onTouchUp(MotionEvent event) {

	}

	/**
	 * Like the size and padding setters below, this only stores the value; the next draw reads it.
	 */
	public void setUseTemplates(boolean templates){
		this.useTemplates = templates;
	}

	@Override
	public boolean onScaleUpdate(GestureInfo info) {
		return false;
	}

	public int getType(){
		return 1;
	}

	public void setImageSize(int size){
		imageSize = size;
	}

	public void setPaddingTop(float top) {
		this.paddingTop = top;
	}

	public void setBottomHeight(float height) {
		this.bottomHeight = height;
	}

	public int getFlags () {
		return 0;
	}
}
