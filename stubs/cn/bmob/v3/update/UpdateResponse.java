// Stand-in for the Bmob data SDK's UpdateResponse: the details of a new version; the stand-in never has one.
package cn.bmob.v3.update;

public class UpdateResponse {
}
