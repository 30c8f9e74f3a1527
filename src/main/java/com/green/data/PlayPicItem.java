/*
 * Plain holder for one picture's id, storage and view paths, description, name and creation time
 * text; the no-argument constructor leaves every field at its default.
 */
package com.green.data;

public class PlayPicItem{
        public String picPath;
        public int id;
        public String viewPath;
        public String description;
        public String name;
        public String createTime;
        
		public PlayPicItem(int i, String path, String vpath, String desc, String n,
				String create) {
			picPath = path;
			id = i;
			viewPath = vpath;
			description = desc;
			name = n;
			createTime = create;
		}
		
		public PlayPicItem(){}
};
