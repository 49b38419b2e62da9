/*
 * Holds static scratch vectors, a quaternion, a point and matrices shared by every caller, plus
 * transformNode. transformNode writes into tempVector1 the node's global translation, rotated and
 * scaled by the given angles in degrees and scale, then offset by position's x and y. The node
 * itself is not changed.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

public class Utility3D
{
    public static Vector3 tempVector = new Vector3();
    public static Quaternion tempQuaternion = new Quaternion();
    public static Point tempPoint = new Point();
    public static Matrix4 tempMatrix = new Matrix4();
    public static Matrix4 tempMatrix2 = new Matrix4();
    public static Matrix4 transformMatrix = new Matrix4();


    public static void transformNode(Node node, Point position, Vector3 scaleBy, Vector3 rotateByDegree, Vector3 tempVector1) {
        node.globalTransform.getTranslation(tempVector1);
        transformMatrix.setToTranslation(tempVector1);
        transformMatrix.rotate(1, 0, 0, rotateByDegree.x);
        transformMatrix.rotate(0, 1, 0, rotateByDegree.y);
        transformMatrix.rotate(0, 0, 1, rotateByDegree.z);
        transformMatrix.scale(scaleBy.x, scaleBy.y, scaleBy.z);
        // Vector3.rot applies only the matrix's 3×3 part, so the translation set above does not
        // move the vector.
        tempVector1.rot(transformMatrix);
        tempVector1.add(position.x, position.y, 0);
    }
}
