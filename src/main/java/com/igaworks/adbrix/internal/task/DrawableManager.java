/*
 * Loads drawables for a context, applies theme tints and caches results so repeat loads are cheap.
 * loadDrawable goes through loadDrawableInternal, which checks vector support once and tries
 * loadDrawableFromResource for a cached or hook-built drawable. It then falls back to
 * ContextHelper.getDrawable and tints the result through a tint list, layer color filters or
 * tintDrawable. Cached entries are weak references to constant states keyed by asset cookie and
 * data, held per context in a WeakHashMap, while color filters are shared through a static cache
 * keyed by color and mode. Every special case needs hooks to be non-null; without it drawables
 * load untinted.
 */
package com.igaworks.adbrix.internal.task;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;

import com.igaworks.adbrix.internal.collection.ArrayHelpers;
import com.igaworks.adbrix.internal.collection.IntArrayMap;
import com.igaworks.adbrix.internal.collection.LongArrayMap;
import com.igaworks.adbrix.internal.content.ContextHelper;
import com.igaworks.adbrix.internal.graphics.DrawableTinting;
import com.igaworks.adbrix.internal.vector.CompatVectorDrawable;
import com.calvirio.kr.R;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class DrawableManager {
    public static final PorterDuff.Mode TINT_MODE;
    public static final ColorFilterCache COLOR_FILTER_CACHE;
    /**
     * Created on the first getInstance call and reused after that.
     */
    public static DrawableManager sInstance;
    /**
     * Maps a Context to a LongArrayMap of weak constant-state references; weak keys let a
     * collected Context drop its whole cache.
     */
    public final WeakHashMap drawableCaches = new WeakHashMap(0);
    /**
     * When null, no drawable is built, tinted or filtered specially.
     */
    public DrawableHooks hooks;
    /**
     * Created when the first tint list is stored; maps a Context to an IntArrayMap from resource
     * id to ColorStateList.
     */
    public WeakHashMap tintLists;
    /**
     * Shared scratch value, overwritten by each lookup in loadDrawableFromResource.
     */
    public TypedValue tmpValue;
    /**
     * Set once the vector test drawable has loaded as a vector drawable, and also while that check
     * is running.
     */
    public boolean vectorChecked;

    static {
        TINT_MODE = PorterDuff.Mode.SRC_IN;
        COLOR_FILTER_CACHE = new ColorFilterCache(6);
    }

    public static synchronized DrawableManager getInstance() {
        DrawableManager instance;
        synchronized (DrawableManager.class) {
            if (sInstance == null) {
                sInstance = new DrawableManager();
            }
            instance = sInstance;
        }
        return instance;
    }

    public static synchronized PorterDuffColorFilter getPorterDuffColorFilter(int color, PorterDuff.Mode mode) {
        PorterDuffColorFilter porterDuffColorFilter;
        synchronized (DrawableManager.class) {
            ColorFilterCache cache = COLOR_FILTER_CACHE;
            // For example, color 1 gives (31 + 1) * 31 = 992, plus mode.hashCode(); int overflow
            // simply wraps.
            int key = ((31 + color) * 31) + mode.hashCode();
            porterDuffColorFilter = (PorterDuffColorFilter) cache.get(key);
            // A miss builds a filter and stores it, so later calls with the same color and mode
            // share one instance.
            if (porterDuffColorFilter == null) {
                porterDuffColorFilter = new PorterDuffColorFilter(color, mode);
                PorterDuffColorFilter previousFilter = (PorterDuffColorFilter) cache.put(key, porterDuffColorFilter);
            }
        }
        return porterDuffColorFilter;
    }

    public final synchronized void addDrawableToCache(Context context, long key, Drawable drawable) {
        Drawable.ConstantState constantState = drawable.getConstantState();
        // Drawables without a constant state cannot be recreated, so they are not cached.
        if (constantState != null) {
            LongArrayMap cache = (LongArrayMap) this.drawableCaches.get(context);
            if (cache == null) {
                cache = new LongArrayMap();
                this.drawableCaches.put(context, cache);
            }
            // Only a weak reference is kept, so the cache never keeps a constant state alive on
            // its own.
            WeakReference weakReference = new WeakReference(constantState);
            cache.put(key, weakReference);
        }
    }

    public final Drawable loadDrawableFromResource(Context context, int resId) {
        if (this.tmpValue == null) {
            this.tmpValue = new TypedValue();
        }
        TypedValue typedValue = this.tmpValue;
        // With resolveRefs true, references are followed, so the key describes the final resource.
        context.getResources().getValue(resId, typedValue, true);
        // Cache key combines the asset cookie and the resource data.
        long key = (((long) typedValue.assetCookie) << 32) | ((long) typedValue.data);
        // For example, assetCookie 2 and data 0x7F give key 0x000000020000007F.
        Drawable cachedDrawable = getCachedDrawable(context, key);
        if (cachedDrawable != null) {
            return cachedDrawable;
        }
        DrawableHooks drawableHooks = this.hooks;
        Drawable drawable = null;
        // Only four resource ids are built here, and only when hooks is set; any other id returns
        // null, so the caller falls back to ContextHelper.
        if (drawableHooks != null) {
            if (resId == R.drawable.abc_cab_background_top_material) {
                drawable = new LayerDrawable(new Drawable[]{loadDrawable(context, R.drawable.abc_cab_background_internal_bg), loadDrawable(context, R.drawable.abc_cab_background_top_mtrl_alpha)});
            } else if (resId == R.drawable.abc_ratingbar_material) {
                drawable = DrawableHooks.createRatingBarDrawable(this, context, R.dimen.abc_star_big);
            } else if (resId == R.drawable.abc_ratingbar_indicator_material) {
                drawable = DrawableHooks.createRatingBarDrawable(this, context, R.dimen.abc_star_medium);
            } else if (resId == R.drawable.abc_ratingbar_small_material) {
                drawable = DrawableHooks.createRatingBarDrawable(this, context, R.dimen.abc_star_small);
            }
        }
        if (drawable != null) {
            drawable.setChangingConfigurations(typedValue.changingConfigurations);
            addDrawableToCache(context, key, drawable);
        }
        return drawable;
    }

    public final synchronized Drawable getCachedDrawable(Context context, long key) {
        Drawable newDrawable;
        LongArrayMap cache = (LongArrayMap) this.drawableCaches.get(context);
        if (cache == null) {
            return null;
        }
        WeakReference weakReference = (WeakReference) cache.get(key, null);
        newDrawable = null;
        if (weakReference != null) {
            Drawable.ConstantState constantState = (Drawable.ConstantState) weakReference.get();
            if (constantState != null) {
                // Each hit returns a new Drawable that shares the cached state, created with this
                // context's resources.
                newDrawable = constantState.newDrawable(context.getResources());
            } else {
                // The constant state was collected, so mark the entry as deleted.
                int index = ArrayHelpers.binarySearch(cache.keys, cache.size, key);
                // A negative search result means the key is absent, and nothing changes; garbage
                // is set only when a live slot is overwritten.
                if (index >= 0) {
                    Object[] values = cache.values;
                    Object value = values[index];
                    Object deleted = LongArrayMap.DELETED;
                    if (value != deleted) {
                        values[index] = deleted;
                        cache.garbage = true;
                    }
                }
            }
        }
        return newDrawable;
    }

    public final synchronized Drawable loadDrawable(Context context, int resId) {
        // Never drops an untinted drawable, since failIfNotTinted is false.
        return loadDrawableInternal(context, resId, false);
    }

    public final synchronized Drawable loadDrawableInternal(Context context, int resId, boolean failIfNotTinted) {
        Drawable loadDrawableFromResource;
        if (!this.vectorChecked) {
            // Set before the nested loadDrawable call, so that call skips this check instead of
            // recursing forever.
            this.vectorChecked = true;
            Drawable loadDrawable = loadDrawable(context, R.drawable.abc_vector_test);
            // Accepts either CompatVectorDrawable or the framework VectorDrawable class by name;
            // null or any other type fails.
            if (loadDrawable == null || !(loadDrawable instanceof CompatVectorDrawable) && !"android.graphics.drawable.VectorDrawable".equals(loadDrawable.getClass().getName())) {
                // Reset before throwing, so each later call repeats the check and throws again.
                this.vectorChecked = false;
                throw new IllegalStateException("This app has been built with an incorrect configuration. Please configure your build for VectorDrawableCompat.");
            }
        }
        loadDrawableFromResource = loadDrawableFromResource(context, resId);
        if (loadDrawableFromResource == null) {
            // Plain resource loading, used when no cached or hook-built drawable exists.
            loadDrawableFromResource = ContextHelper.getDrawable(context, resId);
        }
        if (loadDrawableFromResource != null) {
            ColorStateList tintList = getTintList(context, resId);
            if (tintList != null) {
                // Mutating first keeps the tint on this instance instead of the state shared with
                // other drawables from the same resource.
                if (DrawableUtils.canSafelyMutate(loadDrawableFromResource)) {
                    loadDrawableFromResource = loadDrawableFromResource.mutate();
                }
                DrawableTinting.setTintList(loadDrawableFromResource, tintList);
                DrawableHooks drawableHooks = this.hooks;
                PorterDuff.Mode mode = null;
                // The switch thumb is the only id whose tint mode changes, to MULTIPLY; other ids
                // keep the drawable's default mode.
                if (drawableHooks != null && resId == R.drawable.abc_switch_thumb_material) {
                    mode = PorterDuff.Mode.MULTIPLY;
                }
                if (mode != null) {
                    DrawableTinting.setTintMode(loadDrawableFromResource, mode);
                }
            } else {
                DrawableHooks drawableHooks2 = this.hooks;
                if (drawableHooks2 != null && resId == R.drawable.abc_seekbar_track_material) {
                    // The cast assumes these resources are layer drawables with layers under the
                    // three ids looked up.
                    LayerDrawable layerDrawable = (LayerDrawable) loadDrawableFromResource;
                    Drawable findDrawableByLayerId = layerDrawable.findDrawableByLayerId(16908288);
                    // The first two layers get colorControlNormal and the third gets
                    // colorControlActivated.
                    int normalColor = ThemeColors.getThemeColor(context, R.attr.colorControlNormal);
                    PorterDuff.Mode mode2 = DrawableTints.DEFAULT_MODE;
                    DrawableHooks.applyColorFilter(findDrawableByLayerId, normalColor, mode2);
                    DrawableHooks.applyColorFilter(layerDrawable.findDrawableByLayerId(16908303), ThemeColors.getThemeColor(context, R.attr.colorControlNormal), mode2);
                    DrawableHooks.applyColorFilter(layerDrawable.findDrawableByLayerId(16908301), ThemeColors.getThemeColor(context, R.attr.colorControlActivated), mode2);
                } else if (drawableHooks2 != null && (resId == R.drawable.abc_ratingbar_material || resId == R.drawable.abc_ratingbar_indicator_material || resId == R.drawable.abc_ratingbar_small_material)) {
                    LayerDrawable layerDrawable2 = (LayerDrawable) loadDrawableFromResource;
                    Drawable findDrawableByLayerId2 = layerDrawable2.findDrawableByLayerId(16908288);
                    // Rating bars use the disabled normal color for the first layer and
                    // colorControlActivated for the other two.
                    int backgroundColor = ThemeColors.getDisabledThemeColor(context, R.attr.colorControlNormal);
                    PorterDuff.Mode mode3 = DrawableTints.DEFAULT_MODE;
                    DrawableHooks.applyColorFilter(findDrawableByLayerId2, backgroundColor, mode3);
                    DrawableHooks.applyColorFilter(layerDrawable2.findDrawableByLayerId(16908303), ThemeColors.getThemeColor(context, R.attr.colorControlActivated), mode3);
                    DrawableHooks.applyColorFilter(layerDrawable2.findDrawableByLayerId(16908301), ThemeColors.getThemeColor(context, R.attr.colorControlActivated), mode3);
                } else if (!tintDrawable(context, resId, loadDrawableFromResource) && failIfNotTinted) {
                    loadDrawableFromResource = null;
                }
            }
        }
        if (loadDrawableFromResource != null) {
            // Runs on every non-null result, tinted or not.
            DrawableUtils.fixDrawable(loadDrawableFromResource);
        }
        return loadDrawableFromResource;
    }

    public final synchronized ColorStateList getTintList(Context context, int resId) {
        ColorStateList colorStateList;
        ColorStateList colorStateList2;
        // Looks in the per-context cache first; only a miss asks hooks.
        WeakHashMap weakHashMap = this.tintLists;
        if (weakHashMap == null) {
            colorStateList = null;
        } else {
            IntArrayMap tints = (IntArrayMap) weakHashMap.get(context);
            colorStateList = tints != null ? (ColorStateList) tints.get(resId, null) : null;
        }
        if (colorStateList == null) {
            DrawableHooks drawableHooks = this.hooks;
            if (drawableHooks != null) {
                colorStateList2 = drawableHooks.getTintList(context, resId);
            } else {
                colorStateList2 = null;
            }
            // Null answers are not stored, so hooks is asked again on each later call for that id.
            if (colorStateList2 != null) {
                if (this.tintLists == null) {
                    this.tintLists = new WeakHashMap();
                }
                IntArrayMap contextTints = (IntArrayMap) this.tintLists.get(context);
                if (contextTints == null) {
                    contextTints = new IntArrayMap();
                    this.tintLists.put(context, contextTints);
                }
                contextTints.append(resId, colorStateList2);
            }
            colorStateList = colorStateList2;
        }
        return colorStateList;
    }

    public final boolean tintDrawable(Context context, int resId, Drawable drawable) {
        DrawableHooks drawableHooks = this.hooks;
        if (drawableHooks != null) {
            PorterDuff.Mode mode = DrawableTints.DEFAULT_MODE;
            // Acts as a flag: 1 while a case below matches, 0 when none does.
            int shouldTint = 1;
            int colorAttr = 0;
            // -1 means the alpha is left unchanged.
            int alpha = -1;
            // Checks run in order, so an id found in several arrays takes the first match.
            if (DrawableHooks.arrayContains((int[]) drawableHooks.tintNormalIds, resId)) {
                colorAttr = R.attr.colorControlNormal;
            } else if (DrawableHooks.arrayContains((int[]) drawableHooks.tintActivatedIds, resId)) {
                colorAttr = R.attr.colorControlActivated;
            } else if (DrawableHooks.arrayContains((int[]) drawableHooks.tintMultiplyIds, resId)) {
                colorAttr = 16842801;
                mode = PorterDuff.Mode.MULTIPLY;
            } else if (resId == R.drawable.abc_list_divider_mtrl_alpha) {
                colorAttr = 16842800;
                // Math.round(40.8f) is 41, which setAlpha applies below.
                alpha = Math.round(40.8f);
            } else if (resId == R.drawable.abc_dialog_material_background) {
                colorAttr = 16842801;
            } else {
                shouldTint = 0;
            }
            if (shouldTint != 0) {
                if (DrawableUtils.canSafelyMutate(drawable)) {
                    drawable = drawable.mutate();
                }
                int color = ThemeColors.getThemeColor(context, colorAttr);
                PorterDuffColorFilter porterDuffColorFilter;
                synchronized (DrawableTints.class) {
                    // Filters come from the static cache, so equal color and mode pairs share one
                    // filter object.
                    porterDuffColorFilter = getPorterDuffColorFilter(color, mode);
                }
                drawable.setColorFilter(porterDuffColorFilter);
                if (alpha != -1) {
                    drawable.setAlpha(alpha);
                }
                // true tells loadDrawableInternal that the drawable was tinted here.
                return true;
            }
            return false;
        }
        return false;
    }
}
