/*
 * Holds one sensor reading: position in x2, y2 and z, velocities, rotation, and the heading and
 * pitch that are set downstream. Raw readings are 16-bit counts; scaleByCalibration converts them
 * to units and applyOrientation remaps axes for the way the sensor is mounted. The inherited x and
 * y that the pipe writes are separate from x2 and y2, which only setX and setY change.
 */
package app.bluetooth;

import app.scoring.Point2;
import app.training.AppSettings;
import app.util.BuildFlags;

public class MotionSample extends Point2 {
    private float x2, y2, z;
    private float velocityX, velocityY, velocityZ;
    private float rotation;
    private float heading;
    private float pitch;
    private int packetIndex;
    private int packetCount;
    /**
     * The letter of the packet the sample came from, A by default.
     */
    private String name = "A";
    public String hardwareType = "H";
    public int sampleRate = 400;

    public float prevX, prevY;
    public float smoothedX, smoothedY;

    public void setPacketIndex(int packetIndex){
        this.packetIndex = packetIndex;
    }

    public void setPacketCount(int packetCount){
        this.packetCount = packetCount;
    }

    public void setName(String name){
        this.name = name;
    }

    /**
     * The backwards setting flips velocityX first, so with a top mount velocityX is flipped twice
     * and ends unchanged. A top mount also negates z and x2. Left and right mounts swap velocity X
     * with Z and position x2 with z, using opposite signs, and the backwards setting reverses the
     * sign choice for positions. y2, velocityY and rotation are never changed.
     */
    public void applyOrientation(){

        AppSettings settings = AppSettings.getInstance();
        if(settings.isBackwards()){
            this.velocityX = -this.velocityX;

        }
        if(settings.isTopMount()) {
            velocityZ = -velocityZ;
            velocityX = -velocityX;
            this.z = -this.z;
            this.x2 = -this.x2;

        }
        else if(settings.isLeftMount()){
            float tempX = velocityX;

            velocityX = -this.velocityZ;
            this.velocityZ =  tempX;
            float tempZ = this.x2;
            if(settings.isBackwards()) {
                this.x2 = this.z;
                this.z = -tempZ;
            }
            else{
                this.x2 = -this.z;
                this.z =  tempZ;
            }

        }
        else if(settings.isRightMount()){
            float tempX = velocityX;
            velocityX = this.velocityZ;
            this.velocityZ = -tempX;
            float tempZ = this.x2;
            if(settings.isBackwards()) {
                this.x2 = -this.z;
                this.z = tempZ;
            }
            else{
                this.x2 = this.z;
                this.z = -tempZ;
            }
        }

    }


    public float getHeading(){
        return this.heading;
    }

    public float getPitch(){
        return this.pitch;
    }

    public float getX() { return this.x2; }
    public float getY() {
        return this.y2;
    }
    public float getZ() { return this.z; }
    public float getVelocityX() { return this.velocityX; }
    public float getVelocityY() { return this.velocityY; }
    public float getVelocityZ() { return this.velocityZ; }
    public float getRotation() { return this.rotation; }



    public int getPacketIndex(){ return this.packetIndex;}

    public int getPacketCount(){
        return this.packetCount;
    }

    public String getName(){ return this.name; }

    /**
     * Maps signed 16-bit counts onto the given maxima: with posMax 2000, a raw 16384 becomes 16384
     * * 2000 / 32768 = 1000. Rotation scales with the positions; heading and pitch are left as
     * they are. Each call multiplies again, and simulated builds skip the scaling.
     */
    public void scaleByCalibration(float posMax, float velMax){
        if(BuildFlags.simulated) return;
        float scaleMax = 32768;
        float posScale = posMax/scaleMax;
        float velScale = velMax/scaleMax;
        this.rotation *= posScale;
        this.x2 *= posScale;
        this.y2 *= posScale;
        this.z  *= posScale;
        this.velocityX *= velScale;
        this.velocityY *= velScale;
        this.velocityZ *= velScale;
    }

    public void setHeading(float heading){
        this.heading = heading;
    }

    public void setPitch(float pitch){
        this.pitch = pitch;
    }

    public void setX(float x){
        this.x2 = x;
    }

    public void setY(float y){
        this.y2 = y;
    }

    public void setZ(float z){
        this.z = z;
    }

    public void setVelocityX(float vx){
        this.velocityX = vx;
    }

    public void setVelocityY(float vy){
        this.velocityY = vy;
    }

    public void setVelocityZ(float vz){
        this.velocityZ = vz;
    }

    public void setRotation(float r) { this.rotation = r; }
}
