// Stand-in for Mojang's PoseStack (host stub for the GTOEX build): an empty shell, nothing is rendered.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
