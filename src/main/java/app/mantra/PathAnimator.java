/*
 * Moves views along a Path by sampling the path's points once and then stepping each view's
 * translation through them from a repeating Handler callback. startAnimation lazily creates a
 * shared map keyed by the view's hash code and a shared Handler, replaces any follower already
 * running for that view, and posts a new PathFollower. Each follower reposts itself after every
 * step until its view is garbage-collected or cancelAnimation removes its callback. The
 * no-argument Handler binds to the current thread's Looper, so the first call must come from a
 * thread that has one.
 */
package app.mantra;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.util.Pair;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class PathAnimator {

    private static HashMap<Integer, PathFollower> viewPathMap;

    private static Handler handler;


    public static void animateAlongPath(View view, Path path) {
        // Steps every 1 ms. Offset 1 skips one sample per tick, so the view moves two points at a
        // time.
        startAnimation(view, path, 1, 1);
    }

    public static void startAnimation(View view, Path path, int intervalMs, int offset) {

        if (viewPathMap == null) {
            viewPathMap = new HashMap<>();
        }
        if (handler == null) {
            handler = new Handler();
        }
        // Cancels the old follower first so two callbacks never drive the same view at once.
        if (viewPathMap.containsKey(view.hashCode())) {
            cancelAnimation(view);
        }
        PathFollower pathFollower = new PathFollower(view, path, intervalMs, offset);
        viewPathMap.put(view.hashCode(), pathFollower);
        handler.postDelayed(pathFollower, intervalMs);
    }

    public static void cancelAnimation(View view) {
        PathFollower pathFollower;
        // Does nothing if no animation was ever started or this view has no registered follower.
        if (!(viewPathMap == null || handler == null || (pathFollower = viewPathMap.get(view.hashCode())) == null)) {
            handler.removeCallbacks(pathFollower);
            viewPathMap.remove(view.hashCode());
        }
    }


    private static class PathFollower implements Runnable {
        Pair<Float, Float>[] points;
        private WeakReference<View> viewRef;
        private int index;
        private int intervalMs;
        private int offset;

        PathFollower(View view, Path path, int intervalMs, int offset) {
            this.viewRef = new WeakReference<>(view);
            this.points = samplePath(path);
            this.intervalMs = intervalMs;
            // A negative offset is clamped to 0, so each tick still advances at least one point.
            this.offset = Math.max(offset, 0);
            this.index = 0;
        }

        // Samples one point per unit of path length
        private Pair<Float, Float>[] samplePath(Path path) {
            // Passing true measures the path as closed, so the last sample leads smoothly back to
            // the first when the index wraps.
            PathMeasure pathMeasure = new PathMeasure(path, true);
            // The length is truncated. For example, a length of 250.7 gives 250 samples spaced
            // about 1.003 apart.
            int sampleCount = (int) pathMeasure.getLength();
            Pair<Float, Float>[] samples = new Pair[sampleCount];
            float length = pathMeasure.getLength();
            float step = length / sampleCount;
            float[] position = new float[2];
            float distance = 0.0f;
            for (int sampleIndex = 0; distance < length && sampleIndex < sampleCount; sampleIndex++) {
                pathMeasure.getPosTan(distance, position, null);
                samples[sampleIndex] = new Pair<>(position[0], position[1]);
                distance += step;
            }
            return samples;
        }

        @Override
        public void run() {
            // Advance along the sampled points, wrapping around at the end
            this.index = (this.index + this.offset + 1) % this.points.length;
            Pair<Float, Float> pair = this.points[this.index];
            View view = this.viewRef.get();
            if (view != null) {
                // Translation is relative to the view's layout position, so path coordinates are
                // offsets from where the view is laid out.
                view.setTranslationX(pair.first);
                view.setTranslationY(pair.second);
                PathAnimator.handler.postDelayed(this, this.intervalMs);
            }
        }
    }

}
