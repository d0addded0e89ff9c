/*
 * Replays a saved feed into a Connection3 output. The full URL is the base URL plus any relative
 * path. A URL containing the memory cache marker is looked up in the connection's memoryFeeds. One
 * containing the disk marker is read through a FeedCache opened on the path after that marker, and
 * any other URL is rejected. The first saved item fills the header item, and each later item is
 * written as a row.
 */
package CalroVia;

import java.util.Vector;

public class SavedFeedCommand implements SourceProvider {
	
	private String fullUrl;
	private String relativePath = "";
	private String basePath = "";
	
	public SavedFeedCommand(String url) {
		this.basePath = url;
	}
	
	@Override
	public void setRelativePath(String path) {
		this.relativePath = path;
	}
	
	@Override
	public void execute(Connection3 c, boolean returnData) throws ServiceException {
		// The URL is rebuilt on every call, so setRelativePath must be called before execute to
		// take effect.
		this.fullUrl = this.basePath + this.relativePath;
		
		Vector data = null;
		ParamMap source = null;
		String localUrl = "";
		int localStorage = 0;
		
		// indexOf finds the marker anywhere in the URL, not only at its start, and the memory
		// marker is checked first.
		if(fullUrl.indexOf("rsbcache://local/mem/") != -1) {
			data = (Vector)c.memoryFeeds.get(this.fullUrl);
		} else if(this.fullUrl.indexOf("rsbcache://local/disk/") != -1) {
			String cachePath = this.fullUrl.substring("rsbcache://local/disk/".length());
			int cacheFlags = FeedCache.DEFAULT_ACTION;
			
			FeedCache cache = new FeedCache((String)c.pathStack.peek(), ResourceUtils.normalizePath(cachePath));
			cache.tableName = ResourceUtils.normalizePath(cachePath);
			cache.action = cacheFlags;
			cache.selectList = FeedCache.DEFAULT_SELECT_LIST;
			cache.open(c);
			Vector cacheElements = cache.getItems();
			
			data = cacheElements;
		} else {
			throw new ServiceException("rsb:saved_feed", "The URL specified '" + this.fullUrl + "', is not a valid Feedhub saved feed URL.");
		}
		
		// A memory URL with no stored feed yields null and the saved-feeds error. An empty saved
		// list writes nothing.
		if(data != null) {
			if(data.size() > 0) {
				ParamMap metadata = c.getHeaderItem();
				ParamMap rows = c.getRowItem();
				
				// The first saved item holds the feed header, the rest are rows
				ParamMap elem = (ParamMap)data.get(0);
				metadata.copyFrom(elem, true);
				
				for(int i = 1; i < data.size(); i ++) {	
					elem = (ParamMap)data.get(i);					
					// One row item is reused for every row, so it is cleared with
					// removeAttribute("*") before the next saved item is copied in.
					rows.removeAttribute("*");
					rows.copyFrom(elem, true);
					c.writeItem(rows);
				}
			}
		} else {
			throw new ServiceException("rsb:saved_feed", "The feed '" + this.fullUrl +"' is not one of the saved feeds.");
		}

	}
	
	@Override
	public OperationInfo describe(Connection3 c) throws ServiceException {
		throw new ServiceException("info_not_available", "Info is not available for cached calls.");
	}
}
