package app.options;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * handles and decode take the same Options, and either may throw IOException while reading source.
 */
public interface ResourceDecoder<T, Z> {
    /**
     * 判断是否处理源数据
     *
     * @param source 原始数据
     * @param opts   配置参数集合
     * @return true, 能处理; false,不能处理
     */
    boolean handles(T source, Options opts) throws IOException;

    /**
     * 解码资源
     *
     * @param source 原始数据
     * @param width  请求宽
     * @param height 请求高
     * @return 资源
     * @throws IOException 解码资源异常
     */
    Resource<Z> decode(T source, int width, int height, Options opts) throws IOException;
}
