package com.obrevik.imp.ui.view.audit.display;

import android.opengl.GLU;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Transformation {
    GL10 gl;
    private float mLeft, mRight, mTop, mBottom, mSurfaceWHRatio, mSurfaceWidth, mSurfaceHeight;
    private boolean firstScale;
    private float glHeight;
    public boolean userClicked;
    public float  prevX, prevY, actX, actY;
    private final float relativeWidth = 3480.0f;
    private final float relativeHeight = 4162.0f;

    public float getmPivotX() {
        return mPivotX;
    }

    public float getmPivotY() {
        return mPivotY;
    }

    public float getmLeft() {
        return mLeft;
    }

    public float getmRight() {
        return mRight;
    }

    public float getmTop() {
        return mTop;
    }

    public float getmBottom() {
        return mBottom;
    }

    private float mPivotX = 0, mPivotY = 0;
    private float  mTransformedPivotY = 0, mTransformedPivotX = 0;
    private float[] mModelViewMatrix = new float[16];
    private float[] mProjectionMatrix = new float[16];
    private float[] mTransformationMatrix = new float[16];
    private float mNear = 0.1f;
    private float mFar = 10;
    private int[] mViewPortArray = new int[4];
    private float zoomCoefficient; //ratio of the visible extent to the volume size

    public void setGl(GL10 gl) {
        this.gl = gl;
    }

    public Transformation() {
        // The model view starts moved to z=-1, so geometry at z=0 lies between the near plane
        // (0.1) and the far plane (10).
        loadIdentity(mModelViewMatrix);
        loadIdentity(mProjectionMatrix);
        multiplyMatrices(getTranslateMatrix(0, 0, -1), mModelViewMatrix);
    }

    public void setGlHeight(float glHeight) {
        this.glHeight = glHeight;
        // This sets a square region centred on the origin with top negative, so in the projection
        // 2/(top - bottom) is negative and mirrors y.
        this.mLeft = -this.glHeight / 2f;
        this.mRight = this.glHeight / 2f;
        this.mTop = -this.glHeight / 2f;
        this.mBottom = this.glHeight / 2f;
    }

    public void setProjectionMatrix(float left, float right, float top, float bottom) {
        // This pads every side by 5% of the larger extent. For example, 0..100 by 0..50 pads by 5,
        // giving -5..105 by -5..55.
        float dl = Math.abs(right - left);
        float dw = Math.abs(bottom - top);
        if (dl > dw) {
            dl = 0.05f * dl;
        } else {
            dl = 0.05f * dw;
        }

        left = left - dl;
        right = right + dl;
        top = top - dl;
        bottom = bottom + dl;

        dl = Math.abs(right - left);
        dw = Math.abs(bottom - top);

        // The wider axis keeps its padded bounds, and the other axis is centred and stretched to
        // match the surface aspect. With 110 by 60 and a ratio of 1.5, top becomes 25 - 55 * 1.5 =
        // -57.5.
        if (dl > dw) {

            this.mLeft = left;
            this.mRight = right;

            float height = dw;
            float diffX = dl;

            float middleY = top + (bottom - top) / 2;
            this.mTop = middleY - height / 2 * (diffX / height) * mSurfaceWHRatio;
            this.mBottom = middleY + height / 2 * (diffX / height) * mSurfaceWHRatio;

            zoomCoefficient = dl / relativeHeight; //actual volume height is 4162.0


        } else {
            this.mTop = top;
            this.mBottom = bottom;

            float diffY = dw;
            float width = dl;

            float middleX = left + (right - left) / 2;
            // When all four bounds are equal, the padding is zero, width is 0, and 0 / 0 makes
            // these bounds NaN.
            this.mLeft = middleX - width / 2 * (diffY / width) / mSurfaceWHRatio;
            this.mRight = middleX + width / 2 * (diffY / width) / mSurfaceWHRatio;

            zoomCoefficient = dw / relativeWidth; //actual volume width is 3480.0


        }
        // This uses the padded top and bottom, not the aspect-adjusted mTop and mBottom.
        this.glHeight = Math.abs(top - bottom);
        setProjectionMatrix(this.mLeft,
                this.mRight, this.mTop,
                this.mBottom,
                mNear, mFar);
    }

    public void setSurfaceParams(int width, int height) {
        this.mSurfaceWidth = width;
        this.mSurfaceHeight = height;
        this.mViewPortArray[0] = 0;
        this.mViewPortArray[1] = 0;
        this.mViewPortArray[2] = width;
        this.mViewPortArray[3] = height;
        // The ratio is height over width. A zero width makes it infinite, and every later bound
        // and translate becomes non-finite.
        this.mSurfaceWHRatio = (float) height / (float) width;
        setProjectionMatrix(this.mLeft,
                this.mRight, this.mTop,
                this.mBottom,
                mNear, mFar);
    }

    public void doTranslate(float dX, float dY) {
        // This converts pixel deltas to world units. With glHeight 100, a ratio of 1.5 and width
        // 1000, a 10 px drag moves 1.5 units. Both axes divide by the surface size, so
        // setSurfaceParams must run first.
        dX = (glHeight * (dX) * mSurfaceWHRatio) / mSurfaceWidth;
        dY = (glHeight * (dY) * mSurfaceWHRatio) / mSurfaceHeight;
        float[] translationMatrix = getTranslateMatrix(dX, dY, 0);
        multiplyMatrices(translationMatrix, mModelViewMatrix);
    }

    public void doScale(float dScale) {
        pushModelViewMatrix();

        //translate pivot to origin
        float[] currentMatrix = getTranslateMatrix(-mPivotX, -mPivotY, 0);
        multiplyMatrices(currentMatrix, mTransformationMatrix);

        //scale
        currentMatrix = getScaleMatrix(dScale, dScale, 1);
        multiplyMatrices(currentMatrix, mTransformationMatrix);

        //translate back from origin
        currentMatrix = getTranslateMatrix(mPivotX, mPivotY, 0);
        multiplyMatrices(currentMatrix, mTransformationMatrix);

        //translate tapped point in camera space
        float transX = mPivotX * mTransformationMatrix[0] + mTransformationMatrix[12];
        float transY = mPivotY * mTransformationMatrix[5] + mTransformationMatrix[13];

        currentMatrix = getTranslateMatrix(-transX, -transY, 0);
        multiplyMatrices(currentMatrix, mTransformationMatrix);

        // This copies the composed matrix back into the model view, so the pivot scale is kept
        // rather than undone.
        popModelViewMatrix();

        // Only the first scale after setPivotForScale shifts the projection bounds by the pivot's
        // model-view position. Later scale steps leave the bounds alone.
        if (firstScale) { // first scale factor calculation;
            mLeft -= mTransformedPivotX;
            mRight -= mTransformedPivotX;
            mTop -= mTransformedPivotY;
            mBottom -= mTransformedPivotY;
            this.firstScale = false;

            setProjectionMatrix(this.mLeft,
                    this.mRight, this.mTop,
                    this.mBottom,
                    mNear, mFar);
        }
    }

    public void setPivotForScale(float x, float y) {
        float[] pivotPoint = getOpenGLPoint(x, y);
        mPivotX = pivotPoint[0];
        mPivotY = pivotPoint[1];
        // This is the pivot in model-view space, using only the diagonal scale and the
        // translation. doScale subtracts it from the bounds.
        mTransformedPivotX = mPivotX * mModelViewMatrix[0] + mModelViewMatrix[12];
        mTransformedPivotY = mPivotY * mModelViewMatrix[5] + mModelViewMatrix[13];
        this.firstScale = true;
    }

    public void displayPivotPoint(GL10 gl) {
        // Four floats are allocated, but only x and y are read, since the vertex size is 2 and a
        // single point is drawn.
        float[] square = new float[4];
        square[0] = mPivotX;
        square[1] = mPivotY;

        ByteBuffer vInd = ByteBuffer.allocateDirect(
                square.length * 4);//4 is for the bytes per float
        vInd.order(ByteOrder.nativeOrder());
        FloatBuffer mFVertexBuffer = vInd.asFloatBuffer();
        mFVertexBuffer.put(square);
        mFVertexBuffer.position(0);

        gl.glPushMatrix();
        gl.glPointSize(10);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0,
                mFVertexBuffer);
        gl.glColor4f(0.0f, 0.0f, 1.0f, 1f);
        gl.glDrawArrays(GL10.GL_POINTS, 0, 1);
        gl.glPopMatrix();

    }

    public void displayPoint(GL10 gl, float x, float y) {
        float[] square = new float[4];
        square[0] = x;
        square[1] = y;

        ByteBuffer vInd = ByteBuffer.allocateDirect(
                square.length * 4);//4 is for the bytes per float
        vInd.order(ByteOrder.nativeOrder());
        FloatBuffer mFVertexBuffer = vInd.asFloatBuffer();
        mFVertexBuffer.put(square);
        mFVertexBuffer.position(0);

        gl.glPushMatrix();
        gl.glPointSize(10);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0,
                mFVertexBuffer);
        gl.glColor4f(0.0f, 0.0f, 1.0f, 1f);
        gl.glDrawArrays(GL10.GL_POINTS, 0, 1);
        gl.glPopMatrix();

    }


    public float getZoomCoefficient() {
        return zoomCoefficient;
    }

    /**
     * Returns the model view matrix.
     *
     * @return mModelViewMatrix
     */
    public float[] getModelViewMatrix() {
        // This returns the live array, so changes by the caller alter this transformation.
        return mModelViewMatrix;
    }

    /**
     * Returns the projection matrix.
     *
     * @return mProjectionMatrix
     */
    public float[] getProjectionMatrix() {
        return mProjectionMatrix;
    }

    /**
     * Creates a translate matrix.
     *
     * @param tX translate along the X axis
     * @param tY translate along the Y axis
     * @param tZ translate along the Z axis
     * @return translate matrix with specified values
     */
    private float[] getTranslateMatrix(float tX, float tY, float tZ) {
        float[] transMatrix = new float[16];
        for (int i = 0; i < 16; i++) {
            // Indices 0, 5, 10 and 15 are the diagonal of a 4x4 array. The translation goes in
            // 12..14 because the layout is column-major.
            if (i % 5 == 0)
                transMatrix[i] = 1.0f;
            else transMatrix[i] = 0.0f;
        }

        transMatrix[12] = tX;
        transMatrix[13] = tY;
        transMatrix[14] = tZ;
        transMatrix[15] = 1f;

        return transMatrix;
    }

    /**
     * Creates a scale matrix.
     *
     * @param sX scale along the X axis
     * @param sY scale along the Y axis
     * @param sZ scale along the Z axis
     * @return scale matrix with specified values
     */
    private float[] getScaleMatrix(float sX, float sY, float sZ) {

        //If scaleX is used, Y and Z should be set 1;
        float[] scaleMatrix = new float[16];
        for (int i = 0; i < 16; i++) {
            scaleMatrix[i] = 0.0f;
        }

        scaleMatrix[0] = sX;
        scaleMatrix[5] = sY;
        scaleMatrix[10] = sZ;
        scaleMatrix[15] = 1f;

        return scaleMatrix;
    }

    /**
     * Multiplies 2 4x4 matrices, stores result in the second one passed
     *
     * @param m1 first matrix
     * @param m2 second matrix
     */
    private void multiplyMatrices(float[] m1, float[] m2) {

        float resultMatrix[] = new float[16];

        for (int i = 0; i < 16; i++) {
            resultMatrix[i] = 0.0f;
        }

        for (int i = 0; i < 4; i++) {

            for (int j = 0; j < 4; j++) {

                for (int k = 0; k < 4; k++) {
                    // With index i*4+j read as column i, row j (column-major, as OpenGL uses),
                    // this computes m1 * m2, so m1 is applied after whatever m2 already holds. The
                    // result is buffered because m2 is overwritten and its elements are still
                    // being read.
                    resultMatrix[i * 4 + j] += m1[k * 4 + j] * m2[i * 4 + k];
                }
            }
        }

        for (int i = 0; i < 16; i++) {
            m2[i] = resultMatrix[i];
        }
    }

    /**
     * Creates a projection matrix.
     *
     * @param left   The left vertical clipping plane
     * @param right  The right vertical clipping plane
     * @param top    The top horizontal clipping plane
     * @param bottom The bottom horizontal clipping plane
     * @param near   The nearer depth clipping plane
     * @param far    The farther depth clipping plane
     */
    private void setProjectionMatrix(float left, float right, float top, float bottom, float near, float far) {
        for (int i = 0; i < 16; i++) {
            mProjectionMatrix[i] = 0.0f;
        }
        mProjectionMatrix[15] = 1;
        mProjectionMatrix[0] = 2f / (right - left);
        mProjectionMatrix[5] = 2f / (top - bottom);
        mProjectionMatrix[10] = -2f / (far - near);
        mProjectionMatrix[12] = -1f * (right + left) / (right - left);
        mProjectionMatrix[13] = -1f * (top + bottom) / (top - bottom);
        mProjectionMatrix[14] = -1f * (far + near) / (far - near);
    }

    /**
     * Loads the identity matrix into the passed matrix.
     *
     * @param mat matrix to change
     */
    private void loadIdentity(float[] mat) {
        for (int i = 0; i < mat.length; i++) {
            // i % 5 == 0 marks the diagonal only for 16-element arrays.
            if (i % 5 == 0)
                mat[i] = 1.0f;
            else mat[i] = 0.0f;
        }
    }

    /**
     * Converts coordinates of the touched point to opengl coordinates.
     *
     * @param x the current X coordinate.
     * @param y the current Y coordinate.
     * @return opengl coordinates
     */
    private float[] getOpenGLPoint(float x, float y) {

        float[] coords = new float[4];

        // Touch y grows downward from the top, while GL window y grows upward from the bottom. A
        // window z of 0 unprojects onto the near plane.
        y = mViewPortArray[3] - y;

        GLU.gluUnProject(x, y, 0, mModelViewMatrix, 0,
                mProjectionMatrix, 0, mViewPortArray, 0, coords, 0);
        return coords;
    }

    /**
     * Backups the model view matrix.
     */
    private void pushModelViewMatrix() {
        for (int i = 0; i < mModelViewMatrix.length; i++) {
            mTransformationMatrix[i] = mModelViewMatrix[i];
        }
    }

    /**
     * Restores the backuped model view matrix.
     */
    private void popModelViewMatrix() {
        for (int i = 0; i < mModelViewMatrix.length; i++) {
            mModelViewMatrix[i] = mTransformationMatrix[i];
        }
    }

    public int doSelect() {

        int x = Math.round(actX);
        int y = Math.round(actY);
        ByteBuffer b = ByteBuffer.allocate(4);
        // This needs a current GL context on the calling thread and a gl set through setGl. The y
        // coordinate is flipped to the GL bottom-left origin.
        gl.glReadPixels(x, mViewPortArray[3] - y, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, b);
        Log.i("DO_SELECT", "r: " + (b.get(0) & 0xFF) + " g: " + (b.get(1) & 0xFF) + " b: " + (b.get(2) & 0xFF));
        prevX = actX;
        prevY = actY;
        // seat id is encoded in the green and blue channels
        int seatNumber = (256 * (b.get(1) & 0xFF)) + (b.get(2) & 0xFF);
        Log.i("DO_SELECT", "selected seat: " + seatNumber);
        return seatNumber;
    }

    public int[] doSelectRGB() {

        int x = Math.round(actX);
        int y = Math.round(actY);
        ByteBuffer b = ByteBuffer.allocate(4);
        gl.glReadPixels(x, mViewPortArray[3] - y, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, b);
        Log.i("DO_SELECT", "r: " + (b.get(0) & 0xFF) + " g: " + (b.get(1) & 0xFF) + " b: " + (b.get(2) & 0xFF));
        prevX = actX;
        prevY = actY;
        int seatNumber = (256 * (b.get(1) & 0xFF)) + (b.get(2) & 0xFF);
        Log.i("DO_SELECT", "selected seat: " + seatNumber);
        // Only red, green and blue are returned; alpha is dropped.
        int[] rgb = new int[3];
        rgb[0] = (b.get(0) & 0xFF);
        rgb[1] = (b.get(1) & 0xFF);
        rgb[2] = (b.get(2) & 0xFF);
        return rgb;
    }
}
