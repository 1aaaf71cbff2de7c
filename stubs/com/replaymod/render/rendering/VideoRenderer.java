// Stand-in for ReplayMod's video renderer: no video is rendered here; the stand-in client hands one
// to the render events to mark an export.
package com.replaymod.render.rendering;

public final class VideoRenderer {
}
