/*
 * Applies the subtitle eraser as a media3 GlEffect. The effect only creates an
 * EraserShaderProgram, which compiles the shaders once and learns the frame size in configure. On
 * each drawFrame the program snapshots the current params, turns them into a mode number and up to
 * four zone rectangles, and draws one full-frame quad. The fragment shader starts from the
 * original pixel and, for each zone in turn, blends in an inpainted, blurred or mosaic sample
 * weighted by a feathered edge mask, so later zones blend over the result of earlier ones.
 */
package com.example.engine

import android.content.Context
import android.opengl.GLES20
import androidx.media3.common.VideoFrameProcessingException
import androidx.media3.common.util.GlProgram
import androidx.media3.common.util.GlUtil
import androidx.media3.common.util.Size
import androidx.media3.effect.BaseGlShaderProgram
import androidx.media3.effect.GlEffect
import androidx.media3.effect.GlShaderProgram
import com.example.model.EraserShaderParams
import com.example.model.RemovalMode
import java.util.concurrent.atomic.AtomicReference

/**
 * Erases the mask zones on the GPU. The params are read from [paramsRef] on every frame, so the
 * editor preview follows edits live while an export reads its own frozen copy.
 */
class SubtitleEraserGlEffect(
    private val paramsRef: AtomicReference<EraserShaderParams>,
) : GlEffect {
    /**
     * Each call builds a new program, so every pipeline that uses the effect gets its own GL state
     * while all of them share the same params reference.
     */
    override fun toGlShaderProgram(context: Context, useHdr: Boolean): GlShaderProgram =
        EraserShaderProgram(paramsRef, useHdr)
}

private class EraserShaderProgram(
    private val paramsRef: AtomicReference<EraserShaderParams>,
    useHdr: Boolean,
) : BaseGlShaderProgram(useHdr, 1) {
    /**
     * Compilation happens when the program is constructed, and a GL failure is rethrown as the
     * frame-processing exception the media3 pipeline expects.
     */
    private val program = try {
        GlProgram(VERTEX_SHADER, FRAGMENT_SHADER)
    } catch (e: GlUtil.GlException) {
        throw VideoFrameProcessingException(e)
    }
    /**
     * Stays zero until configure runs. The shader uses it to turn pixel offsets into texture
     * coordinates.
     */
    private var texelSize = floatArrayOf(0f, 0f)

    init {
        // These are the quad's four corners in clip space, drawn as a triangle strip in drawFrame;
        // the vertex shader derives the texture coordinate from them.
        program.setBufferAttribute(
            "aFramePosition",
            GlUtil.getNormalizedCoordinateBounds(),
            GlUtil.HOMOGENEOUS_COORDINATE_VECTOR_SIZE,
        )
    }

    override fun configure(inputWidth: Int, inputHeight: Int): Size {
        // One texel in texture units: a 1920×1080 input gives about 0.00052 by 0.00093.
        texelSize = floatArrayOf(1f / inputWidth, 1f / inputHeight)
        // The output keeps the input size, because erasing changes pixels but not the frame.
        return Size(inputWidth, inputHeight)
    }

    override fun drawFrame(inputTexId: Int, presentationTimeUs: Long) {
        // The reference is read once, so every uniform of this frame comes from the same snapshot
        // even if the reference is replaced meanwhile.
        val params = paramsRef.get()
        val timeMs = presentationTimeUs / 1000
        // The range is inclusive at both ends, in whole milliseconds: 1 500 000 µs becomes 1500
        // ms, which lies inside a 1000..2000 range.
        val inRange = !params.useTimeRange || timeMs in params.startTimeMs..params.endTimeMs
        // Mode 0 passes the frame through unchanged.
        val mode = if (params.bypassOriginal || !inRange) 0 else when (params.mode) {
            // CROP_BOTTOM and STRIP_TRACK reach the else branch and pass through, as do the Before
            // view and frames outside the range.
            RemovalMode.SMART_INPAINT -> 1
            RemovalMode.SOFT_BLUR -> 2
            RemovalMode.PIXEL_MOSAIC -> 3
            else -> 0
        }
        // The shader's loop and the mat4 uniform have room for four zones, so any further regions
        // are ignored.
        val regions = params.regions.take(MAX_REGIONS)
        // One region per matrix column as (left, bottom, right, top): regions are top-left based,
        // while texture coordinates run bottom-up.
        val bounds = FloatArray(16)
        // Columns past regions.size stay zero, and uRegionCount keeps the shader from reading
        // them.
        regions.forEachIndexed { i, r ->
            bounds[i * 4] = r.left
            // For a region with top 0.80 and bottom 0.95, this stores 0.05 here and 0.20 as its
            // top, the same band measured from the bottom edge.
            bounds[i * 4 + 1] = 1f - r.bottom
            bounds[i * 4 + 2] = r.right
            bounds[i * 4 + 3] = 1f - r.top
        }
        try {
            // Uniforms apply to the program in use, so use() must come before the setters.
            program.use()
            program.setSamplerTexIdUniform("uTexSampler", inputTexId, 0)
            program.setIntUniform("uMode", mode)
            program.setIntUniform("uRegionCount", regions.size)
            program.setFloatsUniform("uRegions", bounds)
            // Strength scales each mode differently. Inpaint mixes by mask × strength. Blur
            // spreads its 7×7 taps 1 + 5 × strength texels apart, which is 1.75 at 0.15. Mosaic
            // uses cells of mix(6, 32, strength) texels, about 10 at 0.15.
            program.setFloatUniform("uStrength", params.strength)
            // Feather sets the edge ramp to half the zone's shorter side times feather. A zone
            // 0.15 high at feather 0.5 ramps over 0.0375, so a point 0.01 inside its edge gets a
            // weight of about 0.27. Feather 0 falls back to a 0.0001 band, which is a hard edge.
            program.setFloatUniform("uFeather", params.feather)
            // Texel size spaces the inpaint and blur taps and sizes the mosaic cells in pixels of
            // this frame.
            program.setFloatsUniform("uTexelSize", texelSize)
            // Pushes the values set above to GL before the draw.
            program.bindAttributesAndUniforms()
            // Four vertices cover the whole output, so the fragment shader runs once per output
            // pixel.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            GlUtil.checkGlError()
        } catch (e: GlUtil.GlException) {
            // The timestamp is attached so that a failure points at the frame it happened on.
            throw VideoFrameProcessingException(e, presentationTimeUs)
        }
    }

    override fun release() {
        // The base class is released first, then the compiled program is deleted.
        super.release()
        try {
            program.delete()
        } catch (e: GlUtil.GlException) {
            throw VideoFrameProcessingException(e)
        }
    }

    private companion object {
        /**
         * Must match the fixed bound of four in the fragment shader's loop and the four columns of
         * uRegions.
         */
        const val MAX_REGIONS = 4

        /**
         * Maps the clip-space corners −1..1 to texture coordinates 0..1. In the fragment shader,
         * inpaint samples two texels outside the zone, below and above it, at seven points three
         * texels apart horizontally. It averages each row and blends between the two rows by
         * height within the zone. Blur and mosaic always sample the unmodified input texture.
         */
        const val VERTEX_SHADER = """
attribute vec4 aFramePosition;
varying vec2 vTexSamplingCoord;
void main() {
  gl_Position = aFramePosition;
  vTexSamplingCoord = aFramePosition.xy * 0.5 + 0.5;
}
"""

        // uMode: 0 pass through, 1 inpaint, 2 blur, 3 mosaic.
        const val FRAGMENT_SHADER = """
precision highp float;
uniform sampler2D uTexSampler;
uniform int uMode;
uniform int uRegionCount;
uniform mat4 uRegions;
uniform float uStrength;
uniform float uFeather;
uniform vec2 uTexelSize;
varying vec2 vTexSamplingCoord;

// 1 inside the zone, 0 outside, ramping over a band that feather widens.
float zoneMask(vec4 r, vec2 p) {
  vec2 d = min(p - r.xy, r.zw - p);
  float band = max(uFeather * 0.5 * min(r.z - r.x, r.w - r.y), 0.0001);
  return clamp(min(d.x, d.y) / band, 0.0, 1.0);
}

// Blends the rows just below and above the zone across it, each row smoothed sideways.
vec4 inpaint(vec4 r, vec2 p) {
  float below = r.y - 2.0 * uTexelSize.y;
  float above = r.w + 2.0 * uTexelSize.y;
  vec4 low = vec4(0.0);
  vec4 high = vec4(0.0);
  for (int i = -3; i <= 3; i++) {
    float x = p.x + float(i) * 3.0 * uTexelSize.x;
    low += texture2D(uTexSampler, vec2(x, below));
    high += texture2D(uTexSampler, vec2(x, above));
  }
  float t = clamp((p.y - r.y) / max(r.w - r.y, 0.0001), 0.0, 1.0);
  return mix(low, high, t) / 7.0;
}

vec4 blur(vec2 p) {
  vec2 stepSize = uTexelSize * (1.0 + 5.0 * uStrength);
  vec4 sum = vec4(0.0);
  for (int i = -3; i <= 3; i++) {
    for (int j = -3; j <= 3; j++) {
      sum += texture2D(uTexSampler, p + vec2(float(i), float(j)) * stepSize);
    }
  }
  return sum / 49.0;
}

vec4 mosaic(vec2 p) {
  vec2 cell = uTexelSize * mix(6.0, 32.0, uStrength);
  return texture2D(uTexSampler, (floor(p / cell) + 0.5) * cell);
}

void main() {
  vec2 p = vTexSamplingCoord;
  vec4 color = texture2D(uTexSampler, p);
  if (uMode != 0) {
    for (int k = 0; k < 4; k++) {
      if (k >= uRegionCount) break;
      vec4 r = uRegions[k];
      float mask = zoneMask(r, p);
      if (mask > 0.0) {
        if (uMode == 1) color = mix(color, inpaint(r, p), mask * uStrength);
        else if (uMode == 2) color = mix(color, blur(p), mask);
        else color = mix(color, mosaic(p), mask);
      }
    }
  }
  gl_FragColor = color;
}
"""
    }
}
